/*
 * Empty public class that declares no fields or methods.
 */
package vn.tordavio.wifilist.service;

public class ServiceStub {
}
