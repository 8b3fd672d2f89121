/*
 * Binder returned from onBind; it holds its service only through a weak reference.
 */
package vn.tordavio.wifilist.service;

import android.os.Binder;

import java.lang.ref.WeakReference;

public class ServiceBinder extends Binder {

	private WeakReference target;

	public ServiceBinder(Object target) {
		this.target = new WeakReference(target);
	}
}
