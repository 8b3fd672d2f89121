/*
 * Empty package-private class with no fields or methods.
 */
package vn.tordavio.wifilist.service.monitor;

class EmptyHolder
{
}
