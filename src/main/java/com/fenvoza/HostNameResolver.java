/*
 * Produces the next variant of a host or service name, for use when a name is already taken.
 * NameIncrementer holds the two rewriting rules, CachingHostNameResolver picks one by ResolveKind,
 * and Holder lazily creates one shared resolver.
 */
package com.fenvoza;

import java.net.InetAddress;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public interface HostNameResolver {

  /**
   * Returns the next unique variant of a name.
   *
   * @param host Host this name is used on.
   * @param name Name being resolved
   * @param kind Kind of name being resolved.
   * @return Resolved name
   */
  String resolve(InetAddress host, String name, HostNameResolver.ResolveKind kind);

  /**
   * The "kind" of name being resolved.
   */
  enum ResolveKind {
    /**
     * Host name, ending in ".local.".
     */
    HOST,

    /**
     * Service name.
     */
    SERVICE,
  }

  abstract class NameIncrementer implements HostNameResolver {

    /**
     * Adds or raises a numeric "-N" before ".local.". "printer.local." becomes "printer-1.local."
     * and "printer-1.local." becomes "printer-2.local.". In "my-box.local." the part "box" does
     * not parse, so the whole stem is kept and the result is "my-box-1.local.". The name must
     * contain ".local.", or substring gets index -1 and throws.
     */
    public String nextHostName(final String s) {
      int dnsSuffix = s.indexOf(".local.");

      StringBuilder sb = new StringBuilder(s.length() + 5);

      int version = 1;

      int lastIndexDash = s.lastIndexOf('-');
      if (lastIndexDash >= 0) {
        try {
          int oldVersion =
              Integer.parseInt(s.substring(lastIndexDash + 1, dnsSuffix));
          sb.append(s.substring(0, lastIndexDash));
          version = oldVersion + 1;
        } catch (Exception e) {
          sb.append(s.substring(0, dnsSuffix));
        }
      } else {
        sb.append(s.substring(0, dnsSuffix));
      }

      return sb.append('-').append(version).append(".local.").toString();
    }

    /**
     * Raises a trailing "(N)" or appends " (2)". "Printer (2)" becomes "Printer (3)", "Printer"
     * becomes "Printer (2)" and "Printer (x)" becomes "Printer (x) (2)". With a number in the
     * brackets, any text after the last ')' is dropped.
     */
    public String nextServiceName(final String s) {
      StringBuilder sb = new StringBuilder(s.length() + 5);
      final int l = s.lastIndexOf('(');
      final int r = s.lastIndexOf(')');
      if (l >= 0 && l < r) {
        try {
          sb.append(s.substring(0, l));
          sb.append('(');
          // Throws exception (caught below) if not a number.
          final int v = 1 + Integer.parseInt(s.substring(l + 1, r));
          sb.append(v);
          sb.append(')');
        } catch (NumberFormatException nfe) {
          // Clears the partly built name so the fallback starts again from the full original.
          sb.setLength(0);
          sb.append(s);
          sb.append(" (2)");
        }
      } else {
        sb.append(s);
        sb.append(" (2)");
      }
      return sb.toString();
    }

  }

  class CachingHostNameResolver extends NameIncrementer {

    public final ConcurrentMap<InetAddress, String> hostNames;
    public final ConcurrentMap<InetAddress, Set<String>> serviceNames;

    public CachingHostNameResolver() {
      hostNames = new ConcurrentHashMap<InetAddress, String>();
      serviceNames = new ConcurrentHashMap<InetAddress, Set<String>>();
    }

    /**
     * The result depends only on name and kind; the host argument is not read.
     */
    @Override
    public String resolve(InetAddress host, String name, ResolveKind kind) {
      switch (kind) {
        case HOST:
          return nextHostName(name);

        case SERVICE:
          return nextServiceName(name);

        default:

          return name;
      }
    }
  }

  class Holder {

    public static volatile HostNameResolver instance;

    /**
     * Lazily creates the shared resolver on the first call; volatile makes the stored instance
     * visible to other threads.
     */
    public static HostNameResolver getInstance() {
      if (instance == null) {
        instance = new CachingHostNameResolver();
      }
      return instance;
    }
  }
}
