/*
 * Starts one signed car-sync request through a fresh VioCarSyncServant and only logs the outcome.
 */
package com.calbedor.plugin.violation.util;

import com.calbedor.net.core.EDataFrom;
import com.calbedor.net.core.ResponseListener;
import com.calbedor.net.error.AHError;
import com.calbedor.plugin.violation.bean.MyCarEntity;
import com.calbedor.plugin.violation.common.util.Lg;

import java.util.List;

public class VioCarSync
{
	public static void sync() {
		Lg.d("VioCarSync, request ...");

		VioCarSyncServant servant = new VioCarSyncServant();
		servant.sync(new ResponseListener<List<MyCarEntity>>() {

			@Override
			public void onReceiveData(List<MyCarEntity> data, EDataFrom from,
					Object reserved) {
				// Only writes a log line; the list comes from the servant's parseData.
				Lg.d("VioCarSync, dump vio car to DB start ...");
			}

			@Override
			public void onFailure(AHError error, Object tag) {
				// The superclass handler runs before the error text is logged.
				super.onFailure(error, tag);
				Lg.d("VioCarSync, dump vio car to DB onFailure"
						+ error.toString());
			}
		});
	}
}
