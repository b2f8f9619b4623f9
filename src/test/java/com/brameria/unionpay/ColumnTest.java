/*
 * Tests the column store and subscription purchase on the stub server. The store syncs the local
 * module table with the server's list and shows one grid cell per column. The detail screen
 * requires login before buying and turns a chosen price into a confirmation dialog and an order
 * request. A column is marked subscribed only when the payment result arrives through
 * onActivityResult with a success code.
 */
package com.brameria.unionpay;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.brameria.unionpay.column.activity.ColumnActivity;
import com.brameria.unionpay.column.activity.ColumnDetailActivity;
import com.brameria.unionpay.column.bean.ColumnRecoder;
import com.brameria.unionpay.framework.db.AppDataBaseHelper;
import com.brameria.unionpay.login.activity.LoginActivity;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Job 15: column store and subscription. */
public class ColumnTest extends AppTestCase {

	@Test
	public void storeListsColumnsAndBuyingSubscribesOnlyWhenPaid() {
		AppDataBaseHelper dbHelper = AppDataBaseHelper.getInstance(app);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// A local column the server does not list; after the store loads it is gone, leaving ids
		// 1, 2 and 3.
		dbHelper.insertModuleRecord(db, new ColumnRecoder(9, "已下架栏目", false));
		ColumnActivity store = launch(ColumnActivity.class);
		GridView grid = (GridView) store.findViewById(R.id.gv_column);
		waitFor("the server's columns", () -> grid.getAdapter() != null && grid.getCount() == 3);
		idle();
		assertEquals("1,2,3", ids(dbHelper.getModuleRecodeList(db, false)));
		assertEquals("招标\n政策\n研报\n", texts(grid));

		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent open = nextStarted();
		assertEquals(ColumnDetailActivity.class.getName(), open.getComponent().getClassName());
		// The controller is kept so that the payment result can be delivered between pause and
		// resume.
		ActivityController<ColumnDetailActivity> controller = Robolectric.buildActivity(ColumnDetailActivity.class, open).setup();
		ColumnDetailActivity detail = controller.get();
		View page = detail.findViewById(R.id.column_scrollview);
		assertTrue(texts(page).startsWith("招标采购信息\n2013-01-01\n　　汇集全国各省市政府采购与工程招标公告"));
		assertEquals("订阅购买", text(page, R.id.btn_buy));

		page.findViewById(R.id.btn_buy).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		logIn();
		page.findViewById(R.id.btn_buy).performClick();
		PopupWindow prices = shadowOf(app).getLatestPopupWindow();
		assertEquals("30人民币/3个月\n50人民币/6个月\n90人民币/12个月\n取消\n", texts(prices.getContentView()));
		// btn_q is the first price, so the confirmation asks about 3 months and the order carries
		// amount 30.
		prices.getContentView().findViewById(R.id.btn_q).performClick();
		assertFalse(prices.isShowing());
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("您确认订购3个月吗？", text(confirm.getWindow().getDecorView(), R.id.tv_tltle));
		confirm.findViewById(R.id.btn_ok).performClick();
		// The order is considered answered once anything is logged under the tag the payment step
		// uses.
		waitFor("the payment plugin's answer", () -> !ShadowLog.getLogsForTag("我是tag").isEmpty());
		// The order operation is recorded with a leading slash, unlike the other operation names.
		assertEquals(Map.of("merchantOrderAmt", "30", "menuid", "1", "username", USER, "ordertype", "2"),
				server.received("/userBuyActicles").get(0));
		// Placing the order alone changes nothing: the button and the module's dingyue flag still
		// show unsubscribed.
		assertEquals("订阅购买", text(page, R.id.btn_buy));
		assertEquals("n", dbHelper.getModuleRecodeList(db, false).get(0).dingyue);

		// A payment result whose response code is 0000, passed as bytes under "xml" with request
		// code 1; only this makes the screen show the success toast and set dingyue to "y".
		Intent paid = new Intent().putExtra("xml", "<upomp><respCode>0000</respCode><respDesc>ok</respDesc></upomp>".getBytes(UTF_8));
		controller.pause();
		shadowOf(detail).internalCallDispatchActivityResult(null, 1, Activity.RESULT_OK, paid);
		controller.resume();
		assertEquals("订阅成功", ShadowToast.getTextOfLatestToast());
		assertEquals("已购买", text(page, R.id.btn_buy));
		assertEquals("y", dbHelper.getModuleRecodeList(db, false).get(0).dingyue);
	}

	/**
	 * Joins the module ids with commas, keeping the list's order.
	 */
	private static String ids(List<ColumnRecoder> modules) {
		return modules.stream().map(m -> m.id + "").collect(Collectors.joining(","));
	}
}
