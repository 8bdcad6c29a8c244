/*
 * Stand-in for the crash SDK's native detector library libzdcd.so (not in the tree). The SDK loads
 * it with ReLinker when GallevoImpl starts (com.gallevo.sdk.internal.JniLoader); its entry points
 * are answered in Java by the stand-in classes of stubs/java/com/gallevo/sdk/cdetectorlib, so this
 * library only has to load. It defines no JNI_OnLoad, so it cannot be mistaken for another
 * library's.
 */
const char zdcd_stand_in[] = "libzdcd stand-in";
