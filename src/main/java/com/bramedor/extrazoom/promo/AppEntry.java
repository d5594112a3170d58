/*
 * Records one promoted app's id, install state and assigned view slot.
 */
package com.bramedor.extrazoom.promo;

public final class AppEntry
{
	int appId;
	boolean installed;
	int viewId;

	public AppEntry(int id)
	{
		appId = id;
	}
}
