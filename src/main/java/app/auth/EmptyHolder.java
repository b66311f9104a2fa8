/*
 * Declares a package-private class with no members.
 */
package app.auth;

final class EmptyHolder {
}
