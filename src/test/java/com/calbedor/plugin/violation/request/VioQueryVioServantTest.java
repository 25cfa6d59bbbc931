/*
 * Registers a car through VioAddOrModifyCarServant and takes the carid the server assigns. It then
 * runs VioQueryVioServant with one parameter for that car listing both of its cities, and checks
 * which city each record belongs to. Both listeners append to the shared answers list, and a
 * failure is added as its message string. An instanceof check that uses String.valueOf as its
 * message therefore shows the server's error text when the wrong type comes back.
 */
package com.calbedor.plugin.violation.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calbedor.net.core.EDataFrom;
import com.calbedor.net.core.ResponseListener;
import com.calbedor.net.error.AHError;
import com.calbedor.plugin.violation.ServerSupport;
import com.calbedor.plugin.violation.bean.VioAddCarResult;
import com.calbedor.plugin.violation.bean.VioCarEntity;
import com.calbedor.plugin.violation.bean.VioCityGroupEntity;
import com.calbedor.plugin.violation.bean.VioQueryEntity;
import com.calbedor.plugin.violation.bean.VioQueryParamEntity;
import com.calbedor.plugin.violation.bean.VioQueryResult;
import com.calbedor.plugin.violation.bean.VioViolationEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import replacement.server.ReplacementServer;

/** The refresh query gives, for a car and each of its cities, that plate's records there. */
@RunWith(RobolectricTestRunner.class)
public class VioQueryVioServantTest {

	private ReplacementServer server;
	/**
	 * Filled by callbacks and emptied by the test, so each wait sees only the newest answer.
	 */
	private final List<Object> answers = new ArrayList<Object>();

	@Before
	public void setUp() {
		server = ServerSupport.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void queryGivesThePlatesRecordsInEachCity() {
		// The car as the add-car screen registers it: 京A12345 has two records in 北京 and one in 广州.
		VioCarEntity car = new VioCarEntity(0);
		car.setCarNum("京A12345");
		car.setCityIds("110100,440100");
		car.setEnginenumber("");
		car.setFramenumber("");
		car.setUsername("");
		car.setUserpwd("");
		car.setCarName("");
		// Sent without a captcha code list, since neither city of this plate asks for one.
		new VioAddOrModifyCarServant().addCar(car, false, null, listener(VioAddCarResult.class));
		ServerSupport.waitUntil(() -> !answers.isEmpty());
		// Removed so the next waitUntil waits for the query's answer, not this one.
		Object added = answers.remove(0);
		assertTrue(String.valueOf(added), added instanceof VioAddCarResult);
		// The query must use the server's id, because a new entity is built with carid 0.
		int carid = ((VioAddCarResult) added).carEntity.getCarid();

		VioQueryParamEntity param = new VioQueryParamEntity();
		// One parameter per car, and each city the car is registered in becomes one city group.
		param.carid = carid;
		param.cityGroupList.add(city(carid, 110100));
		param.cityGroupList.add(city(carid, 440100));
		List<VioQueryParamEntity> params = new ArrayList<VioQueryParamEntity>();
		params.add(param);
		new VioQueryVioServant().query(params, false, listener(VioQueryResult.class));
		ServerSupport.waitUntil(() -> !answers.isEmpty());

		assertTrue(String.valueOf(answers.get(0)), answers.get(0) instanceof VioQueryResult);
		VioQueryResult result = (VioQueryResult) answers.get(0);
		assertEquals(0, result.returncode);
		assertEquals(1, result.vioQueryList.size());
		VioQueryEntity entity = result.vioQueryList.get(0);
		assertEquals(carid, entity.carid);
		assertEquals(0, entity.carReturnCode);
		assertEquals(2, entity.cityGroupList.size());
		// A TreeMap orders by record id, so toString is stable: 1001 and 1002 in 110100, 1003 in
		// 440100.
		TreeMap<Integer, Integer> cityOfRecord = new TreeMap<Integer, Integer>();
		for (VioViolationEntity vio : entity.violationList) {
			// Every record must be tagged with the car that was queried.
			assertEquals(carid, vio.getCarid());
			cityOfRecord.put(vio.getRecordid(), vio.getCityid());
		}
		assertEquals("{1001=110100, 1002=110100, 1003=440100}", cityOfRecord.toString());
	}

	private static VioCityGroupEntity city(int carid, int cityid) {
		VioCityGroupEntity city = new VioCityGroupEntity();
		city.setCarid(carid);
		city.setCityid(cityid);
		return city;
	}

	private <T> ResponseListener<T> listener(Class<T> type) {
		return new ResponseListener<T>() {
			@Override
			public void onReceiveData(T data, EDataFrom dataFrom, Object tag) {
				answers.add(data);
			}

			@Override
			public void onFailure(AHError error, Object tag) {
				answers.add(error.errorMsg);
			}
		};
	}
}
