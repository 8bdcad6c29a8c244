/*
 * Stand-in for the app's native "configurations" library (not in the tree): answers
 * com.lansalor.generated.Configuration.getConfiguration(String) from settings of this machine.
 *
 * The caller passes the configuration's name (SupportedConfiguration: Prod, Dev, Qa, Staging, Beta)
 * Base64-encoded, and Configuration's constructor takes each value Base64-encoded. A value is looked
 * up under "<Name>.<field>", then "<field>": first as the JVM system property "configurations.<key>",
 * then in the properties file (key=value lines) that the system property "configurations.settings"
 * names (default stubs/configurations.properties). A value found nowhere is empty; "${stubserver.port}"
 * in a value stands for the stand-in server's port (system property stubserver.port, default 8480).
 */
#define _GNU_SOURCE
#include <dlfcn.h>
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

#define FIELD_COUNT 14
/* Configuration's constructor parameters, in order. */
static const char *FIELDS[FIELD_COUNT] = {
    "baseAuthUrl", "baseUrl", "dfApiKey", "dfPassword", "dfUsername", "env", "envSource", "gcpKey",
    "helpCenterApiKey", "pingIdAppId", "pingIdSender", "swrveApiKey", "swrveAppId", "galleVoApiKey"};
static const char B64[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

static void base64_decode(const char *in, char *out, size_t size) {
    unsigned bits = 0, count = 0;
    size_t n = 0;
    for (; *in && *in != '=' && n + 1 < size; in++) {
        const char *p = strchr(B64, *in);
        if (!p) continue;
        bits = (bits << 6) | (unsigned) (p - B64);
        if ((count += 6) >= 8) out[n++] = (char) ((bits >> (count -= 8)) & 0xFF);
    }
    out[n] = 0;
}

static char *base64_encode(const char *in) {
    size_t len = strlen(in), n = 0;
    char *out = malloc(4 * ((len + 2) / 3) + 1);
    for (size_t i = 0; i < len; i += 3) {
        unsigned v = (unsigned char) in[i] << 16;
        if (i + 1 < len) v |= (unsigned char) in[i + 1] << 8;
        if (i + 2 < len) v |= (unsigned char) in[i + 2];
        out[n++] = B64[(v >> 18) & 63];
        out[n++] = B64[(v >> 12) & 63];
        out[n++] = i + 1 < len ? B64[(v >> 6) & 63] : '=';
        out[n++] = i + 2 < len ? B64[v & 63] : '=';
    }
    out[n] = 0;
    return out;
}

/* The system property's value (malloc'd), or NULL. */
static char *system_property(JNIEnv *env, const char *key) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring value = (*env)->CallStaticObjectMethod(env, system, get, (*env)->NewStringUTF(env, key));
    if (!value) return NULL;
    const char *utf = (*env)->GetStringUTFChars(env, value, NULL);
    char *copy = strdup(utf);
    (*env)->ReleaseStringUTFChars(env, value, utf);
    return copy;
}

/* The value of key in the settings file (malloc'd), or NULL. */
static char *file_property(const char *path, const char *key) {
    FILE *file = fopen(path, "r");
    char line[1024], *found = NULL;
    if (!file) return NULL;
    while (!found && fgets(line, sizeof line, file)) {
        line[strcspn(line, "\r\n")] = 0;
        char *eq = strchr(line, '=');
        if (line[0] == '#' || !eq) continue;
        *eq = 0;
        if (strcmp(line, key) == 0) found = strdup(eq + 1);
    }
    fclose(file);
    return found;
}

/* The value of key, with "${stubserver.port}" replaced by that system property (default 8480). */
static char *lookup(JNIEnv *env, const char *settings, const char *key) {
    static const char PORT[] = "${stubserver.port}";
    char property[300];
    snprintf(property, sizeof property, "configurations.%s", key);
    char *value = system_property(env, property);
    if (!value) value = file_property(settings, key);
    char *at = value ? strstr(value, PORT) : NULL;
    if (!at) return value;
    char *port = system_property(env, "stubserver.port");
    char *result = malloc(strlen(value) + 16);
    sprintf(result, "%.*s%s%s", (int) (at - value), value, port ? port : "8480", at + strlen(PORT));
    free(port);
    free(value);
    return result;
}

JNIEXPORT jobject JNICALL
Java_com_lansalor_generated_Configuration_getConfiguration(JNIEnv *env, jclass clazz, jstring encodedName) {
    char name[128], key[256];
    const char *utf = (*env)->GetStringUTFChars(env, encodedName, NULL);
    base64_decode(utf, name, sizeof name);
    (*env)->ReleaseStringUTFChars(env, encodedName, utf);

    char *settings = system_property(env, "configurations.settings");
    const char *path = settings ? settings : "stubs/configurations.properties";
    jvalue args[FIELD_COUNT];
    for (int i = 0; i < FIELD_COUNT; i++) {
        snprintf(key, sizeof key, "%s.%s", name, FIELDS[i]);
        char *value = lookup(env, path, key);
        if (!value) value = lookup(env, path, FIELDS[i]);
        char *encoded = base64_encode(value ? value : "");
        args[i].l = (*env)->NewStringUTF(env, encoded);
        free(encoded);
        free(value);
    }
    free(settings);

    char signature[16 + 18 * FIELD_COUNT] = "(";
    for (int i = 0; i < FIELD_COUNT; i++) strcat(signature, "Ljava/lang/String;");
    strcat(signature, ")V");
    return (*env)->NewObjectA(env, clazz, (*env)->GetMethodID(env, clazz, "<init>", signature), args);
}

/* This file's own address: dladdr of an exported name such as JNI_OnLoad may find another library's. */
static void this_library(void) {
}

/*
 * A JVM lets only one class loader hold a library file, and Robolectric gives each sandbox a class
 * loader of its own. The build puts libconfigurations.so on java.library.path as a link; each load
 * points it at a new hard link of this file, so the next class loader opens a file of another name.
 */
JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    Dl_info info;
    if (dladdr((void *) this_library, &info) && info.dli_fname && strrchr(info.dli_fname, '/')) {
        char dir[4096], next[4200], link_path[4200], tmp[4300];
        snprintf(dir, sizeof dir, "%s", info.dli_fname);
        *strrchr(dir, '/') = 0;
        int linked = -1;
        for (int n = 1; linked != 0 && n < 1000; n++) {
            snprintf(next, sizeof next, "%s/libconfigurations-%d-%d.so", dir, (int) getpid(), n);
            linked = link(info.dli_fname, next);
        }
        snprintf(link_path, sizeof link_path, "%s/libconfigurations.so", dir);
        snprintf(tmp, sizeof tmp, "%s.%d", link_path, (int) getpid());
        if (linked == 0 && symlink(strrchr(next, '/') + 1, tmp) == 0) rename(tmp, link_path);
    }
    return JNI_VERSION_1_6;
}
