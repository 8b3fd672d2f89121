/*
 * Empty package-private class with no fields or methods.
 */
package vn.tordavio.wifilist.cache;

class EmptyHolder {
}
