/*
 * Shows one column record passed in by ColumnActivity and lets the user subscribe to it. The buy
 * button opens a popup of 3-, 6- and 12-month prices, then a confirm dialog. The confirm dialog
 * sends a purchase request, and the server's handlermessage is passed as XML bytes to the UnionPay
 * plugin through PluginHelper. The payment result comes back in onActivityResult: its respCode and
 * respDesc are parsed from XML, and when respCode is "0000" the record is marked subscribed ("y")
 * in the database and in memory. onResume re-reads the record from the database so the button text
 * follows the stored state, and a fast leftward swipe on the scroll view closes the screen.
 */
package com.brameria.unionpay.column.activity;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brameria.unionpay.R;
import com.brameria.unionpay.application.SoftApplication;
import com.brameria.unionpay.column.bean.ColumnRecoder;
import com.brameria.unionpay.framework.activity.BaseActivity;
import com.brameria.unionpay.framework.bean.SubBaseResponse;
import com.brameria.unionpay.framework.cacheimage.NetWorkImageView;
import com.brameria.unionpay.framework.db.AppDataBaseHelper;
import com.brameria.unionpay.framework.network.HttpRequestAsyncTask;
import com.brameria.unionpay.framework.network.Request;
import com.brameria.unionpay.framework.network.RequestMaker;
import com.brameria.unionpay.framework.spfs.SharedPrefHelper;
import com.brameria.unionpay.login.activity.LoginActivity;
import com.brameria.unionpay.util.StringUtil;
import com.brameria.unionpay.widget.CustomDialog;
import com.unionpay.upomp.lthj.util.PluginHelper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ColumnDetailActivity extends BaseActivity implements View.OnTouchListener
{

	private NetWorkImageView niv_column;
	private ColumnRecoder recoder;
	private AppDataBaseHelper dbHelper;
	private SQLiteDatabase db;
	private SharedPrefHelper prefHelper;
	private ScrollView scrollView;
	private View btn_go_back;
	private Button btn_buy;
	private TextView tv_title;
	private TextView tv_begindate;

	private GestureDetector gestureDetector;
	private View.OnTouchListener gestureListener;

	// 左滑关闭所需的最小距离
	private static final int SWIPE_MIN_DISTANCE = 150;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 1400;

	private float startX;
	private float startY;
	private long startTime;
	private float endX;
	private float endY;
	private long endTime;
	private float dX;
	private float dY;
	private long dTime;

	private TextView tv_miaoshu;
	private String username;

	@Override
	public void setContentLayout()
	{
		setContentView(R.layout.column_detail);
	}

	@Override
	public void dealLogicBeforeInitView()
	{
		// Read under the key ColumnActivity writes; the rest of the screen assumes it is present.
		recoder = (ColumnRecoder) getIntent().getSerializableExtra("columnrecoder");
		dbHelper = AppDataBaseHelper.getInstance(ColumnDetailActivity.this);
		db = dbHelper.getWritableDatabase();
		prefHelper = SharedPrefHelper.getInstance(this);
	}

	@Override
	public void initView()
	{
		if (prefHelper.isNightTheme())
		{
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.screenBrightness = 0.04f;
			getWindow().setAttributes(lp);
		}
		btn_go_back = findViewById(R.id.btn_go_back);
		btn_go_back.setOnClickListener(this);
		btn_buy = (Button) findViewById(R.id.btn_buy);
		btn_buy.setOnClickListener(this);
		niv_column = (NetWorkImageView) findViewById(R.id.niv_column);
		niv_column.setShowRoundCorner(true);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_begindate = (TextView) findViewById(R.id.tv_begindate);
		tv_miaoshu = (TextView) findViewById(R.id.tv_miaoshu);
		username = SharedPrefHelper.getInstance(this).getName();

		scrollView = (ScrollView) findViewById(R.id.column_scrollview);
		scrollView.setFocusable(true);
		scrollView.requestFocus();
		// The scroll view reports its raw touches to onTouch, which detects the closing swipe.
		scrollView.setOnTouchListener(this);
	}

	@Override
	public void dealLogicAfterInitView()
	{
		if (recoder != null)
		{
			// The image name is the record id minus one, so record id 5 loads
			// ".../phonepic/phonenewpic/4.png", with R.drawable.item as the fallback.
			String imageUrl = new StringBuilder(imgUri).append(recoder.id - 1).append(".png").toString();
			niv_column.loadBitmap(imageUrl, R.drawable.item,true);
			tv_title.setText(recoder.moduleName);
			tv_begindate.setText(recoder.begindate);
			// The two leading full-width spaces indent the description's first line.
			tv_miaoshu.setText("　　" + recoder.miaoshu);
			// The server marks a subscribed record with dingyue "y", compared ignoring case; any
			// other value, including null, shows the buy text.
			if ("y".equalsIgnoreCase(recoder.dingyue))
			{
				btn_buy.setText("已购买");
			}
			else
			{
				btn_buy.setText("订阅购买");
			}
		}
	}

	/**
	 * Field initializers run when the activity object is constructed, so this URL is ready before
	 * dealLogicAfterInitView, even though it is declared after it.
	 */
	private String imgUri = SoftApplication.softApplication.getAppInfo().serverAddress + "phonepic/phonenewpic/";

	@Override
	public void onClickEvent(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_go_back:
			System.out.println(recoder.toString());
			finish();
			break;
		case R.id.btn_buy:
			// The name is re-read at click time, so a login completed after this screen opened is
			// used.
			username = SharedPrefHelper.getInstance(this).getName();
			// An already-subscribed record ignores the click. A user who is not logged in goes to
			// LoginActivity and must tap again afterwards.
			if (!"y".equalsIgnoreCase(recoder.dingyue))
			{
				if (StringUtil.isNotNull(username) && softApplication.isLogin())
				{
					showPricePopupWindow(recoder.q_price, recoder.s_price, recoder.y_price);
				}
				else
				{
					Intent intent = new Intent(this, LoginActivity.class);
					startActivity(intent);
				}
			}

			break;

		default:
			break;
		}

	}

	@Override
	protected void onResume()
	{
		super.onResume();
		SQLiteDatabase r_db = dbHelper.getReadableDatabase();
		List<ColumnRecoder> moduleRecodeList = dbHelper.getModuleRecodeList(r_db, false);
		// Replaces recoder with the stored copy that has the same id, so a subscription saved in
		// onActivityResult or elsewhere updates both the button and later purchase checks.
		for (ColumnRecoder cr : moduleRecodeList)
		{
			if (cr.id == recoder.id)
			{
				recoder = cr;
				if ("y".equalsIgnoreCase(cr.dingyue))
				{
					btn_buy.setText("已购买");
				}
				else
				{
					btn_buy.setText("订阅购买");
				}
			}
		}
	}

	private void showPricePopupWindow(final String q, final String s, final String y)
	{

		View view = View.inflate(this, R.layout.share_popup, null);
		// The popup spans the full width and sizes its height to the three price buttons plus
		// cancel.
		final PopupWindow popupWindow = new PopupWindow(view, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(R.style.popupWindowAnim);
		popupWindow.update();
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		
		Button btn_q = (Button) view.findViewById(R.id.btn_q);
		Button btn_s = (Button) view.findViewById(R.id.btn_s);
		Button btn_y = (Button) view.findViewById(R.id.btn_y);
		
		// The prices are shown exactly as the record holds them; no formatting or number parsing
		// is applied.
		btn_q.setText(q + "人民币/3个月");
		btn_s.setText(s + "人民币/6个月");
		btn_y.setText(y + "人民币/12个月");

		btn_q.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				popupWindow.dismiss();
				// "2", "3" and "4" are the server order types for 3, 6 and 12 months, matching
				// BuyArticles' parameter description. The month count only feeds the dialog title.
				showNotifyDialog(q, recoder.id + "", username, "2", 3);
			}
		});

		btn_s.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				popupWindow.dismiss();
				showNotifyDialog(s, recoder.id + "", username, "3", 6);
			}
		});

		btn_y.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				popupWindow.dismiss();
				showNotifyDialog(y, recoder.id + "", username, "4", 12);
			}
		});

		view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				popupWindow.dismiss();
			}

		});

		// Setting a background is what lets the outside-touch setting close the popup on older
		// Android releases.
		popupWindow.setBackgroundDrawable(new PaintDrawable());

		// btn_go_back only supplies the window token; Gravity.BOTTOM with zero offsets pins the
		// popup to the screen bottom.
		popupWindow.showAtLocation(btn_go_back, Gravity.BOTTOM, 0, 0);
	}

	
	/**
	 * @param merchantOrderAmt 订购金额
	 * @param menuid 购买目录id
	 * @param username 购买用户的名字
	 * @param ordertype 购买几个月的，（2）3个月，（3）6个月，（4）12个月
	 */
	private void BuyArticles(String merchantOrderAmt, String menuid, String username,String ordertype)
	{
		Request request = RequestMaker.getInstance().getBuyArticlesRequest(merchantOrderAmt, menuid,username,ordertype);
		getNetWorkDate(request, new HttpRequestAsyncTask.OnCompleteListener<SubBaseResponse>()
		{
			@Override
			public void onComplete(SubBaseResponse result, String resultString)
			{
				// A null reply or a missing handlermessage ends the purchase silently, without
				// launching the plugin.
				if (result != null && result.handlermessage != null)
				{
					String xml = result.handlermessage;
					System.err.println("                       result.handlermessage="+result.handlermessage);
					Bundle mBundle = new Bundle();
					// This handler receives the plugin's reply as a byte array in msg.obj and only
					// logs it. The subscription is recorded solely through onActivityResult.
					Handler mHandler = new Handler()
					{
						@Override
						public void handleMessage(Message msg)
						{

							byte[] data = (byte[]) msg.obj;
							if (data != null)
							{
								byte[] xml = (byte[]) msg.obj;
								try
								{
									String Sxml = new String(xml, "utf-8");
									Log.d("我是tag", "这是支付成功后，回调返回的报文，需自行解析" + Sxml);
								}
								catch (Exception e)
								{
									Log.d("我是tag", "Exception is " + e);
								}
							}
							else
								Log.d("我是tag", "data is null");
							return;
						}
					};
					try
					{
						// The plugin takes the order XML as UTF-8 bytes under "xml", with the
						// command name under "action_cmd".
						mBundle.putByteArray("xml", xml.getBytes("UTF-8"));
					}
					catch (UnsupportedEncodingException e)
					{
						e.printStackTrace();
					}					
					mBundle.putString("action_cmd", CMD_PAY_PLUGIN);
					mBundle.putBoolean("test", true);
					PluginHelper.LaunchPlugin(ColumnDetailActivity.this, mHandler, mBundle);
				}
			}
		});
	}

	public static final String CMD_PAY_PLUGIN = "cmd_pay_plugin";

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (data != null)
		{
			// The plugin returns its result XML as bytes under the same "xml" key used to launch
			// it.
			byte[] xml = data.getExtras().getByteArray("xml");
			try
			{
				String Sxml = new String(xml, "utf-8");
				Log.d("", "这是支付成功后，回调返回的报文，需自行解析" + Sxml);
				String[] strs = xmlParser(new ByteArrayInputStream(xml));
				// respCode "0000" is the only case treated as a successful subscription. Any other
				// code shows respDesc when it has text, and a missing respCode fails equals and
				// falls through to that branch.
				if ("0000".equals(strs[0]))
				{
					// The database is written first so that onResume, and ColumnActivity's reload,
					// see the subscription.
					dbHelper.updateModuleRecord(db, recoder.id + "", "y");
					recoder.dingyue = "y";
					btn_buy.setText("已购买");
					showToast("订阅成功");
				}
				else if (StringUtil.isNotNull(strs[1]))
				{
					showToast(strs[1]);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			Log.d("", "data is null");
		}
	}

	private String[] xmlParser(InputStream is)
	{
		// Slot 0 holds respCode and slot 1 holds respDesc. A tag that is absent, or a parse error
		// before it, leaves that slot null, since exceptions are caught and the partial array is
		// still returned.
		String[] strs = new String[2];
		try
		{
			XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
			XmlPullParser xmlPullParser = pullParserFactory.newPullParser();
			xmlPullParser.setInput(is, "utf-8");
			int eventType = xmlPullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				String nodeName = xmlPullParser.getName();
				switch (eventType)
				{
				case XmlPullParser.START_TAG:
					if ("respCode".equals(nodeName))
					{
						strs[0] = safeNextText(xmlPullParser);
					}
					else if ("respDesc".equals(nodeName))
					{
						strs[1] = safeNextText(xmlPullParser);
					}
				}
				eventType = xmlPullParser.next();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return strs;
	}

	private String safeNextText(XmlPullParser parser) throws XmlPullParserException, IOException
	{
		// nextText normally leaves the parser on the element's END_TAG. If it does not, nextTag
		// moves to the next tag so the caller's next() carries on from a tag boundary.
		String result = parser.nextText();
		if (parser.getEventType() != XmlPullParser.END_TAG)
		{
			parser.nextTag();
		}
		return result;
	}

	/**
	 * 
	 * <p>
	 * 描述： 确认订购的对话框
	 * </p>
	 */

	private void showNotifyDialog(final String price,final String id,final String username,final String ordertype,int months)
	{
		// 得到自定义的dialog
		final CustomDialog dialog = new CustomDialog(this, R.layout.buy_article_dialog, R.style.Theme_dialog);
		TextView tv_tltle = (TextView) dialog.findViewById(R.id.tv_tltle);
		// Only the month count appears in the title; the price and order type travel unseen to
		// BuyArticles on confirm.
		tv_tltle.setText("您确认订购"+months+"个月吗？");
		dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{	
				BuyArticles(price,id,username,ordertype);
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			startX = event.getX();
			startTime = System.currentTimeMillis();

			break;

		case MotionEvent.ACTION_UP:
			endX = event.getX();
			endTime = System.currentTimeMillis();
			// dX is positive when the finger moved left. For example, 400 to 200 gives 200 px,
			// which exceeds 150. Over 100 ms that is 200*1000/100 = 2000 px/s, above 1400, so the
			// page closes. Because the division is done in floats, dTime 0 gives an infinite
			// speed.
			dX = startX - endX;
			dTime = endTime - startTime;
			// 快速左滑时关闭页面
			if ((dX>0) && (Math.abs(dX) > SWIPE_MIN_DISTANCE)
					&& (Math.abs((dX * 1000) / dTime) > SWIPE_THRESHOLD_VELOCITY))
			{
				finish();
			}

			break;

		default:
			break;
		}
		// Returning false leaves the event to the ScrollView, so normal scrolling still works
		// alongside the swipe check.
		return false;
	}
}
