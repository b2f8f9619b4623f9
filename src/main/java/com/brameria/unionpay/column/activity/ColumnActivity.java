/*
 * Shows a grid of column records. On start it asks the server for the list, using the stored user
 * name when the app reports a login and the literal "nUser" otherwise. It writes every returned
 * record into the local database, reloads the list from that database and binds it to the grid.
 * The grid therefore always shows the stored list, not the raw reply, which lets onResume show it
 * at once and refresh it after the detail screen changes a record. Tapping a cell opens
 * ColumnDetailActivity with that cell's record.
 */
package com.brameria.unionpay.column.activity;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;

import com.brameria.unionpay.R;
import com.brameria.unionpay.column.adapter.ColumnRecorderGridAdapter;
import com.brameria.unionpay.column.bean.ColumnRecoder;
import com.brameria.unionpay.column.bean.ModuleResponse;
import com.brameria.unionpay.framework.activity.BaseActivity;
import com.brameria.unionpay.framework.db.AppDataBaseHelper;
import com.brameria.unionpay.framework.network.HttpRequestAsyncTask;
import com.brameria.unionpay.framework.network.Request;
import com.brameria.unionpay.framework.network.RequestMaker;
import com.brameria.unionpay.framework.spfs.SharedPrefHelper;
import com.brameria.unionpay.util.NetUtil;
import com.brameria.unionpay.util.StringUtil;

import java.util.List;

public class ColumnActivity extends BaseActivity
{

	private GridView column_gv;
	private AppDataBaseHelper dbHelper;
	private ColumnRecorderGridAdapter gvadapter;
	private SQLiteDatabase db;
	private List<ColumnRecoder> columnList;
	private SharedPrefHelper prefHelper;
	/**
	 * Page number sent with the list request; nothing here changes it, so every request asks for
	 * page 1.
	 */
	private int page = 1;// 待获取页
	private String username;
	
	@Override
	public void setContentLayout()
	{
		setContentView(R.layout.column);
	}

	@Override
	public void dealLogicBeforeInitView()
	{
		gvadapter = new ColumnRecorderGridAdapter(ColumnActivity.this);
		dbHelper = AppDataBaseHelper.getInstance(ColumnActivity.this);
		db = dbHelper.getWritableDatabase();
		prefHelper = SharedPrefHelper.getInstance(this);
	}

	@Override
	public void initView()
	{
		if (prefHelper.isNightTheme())
		{
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			// screenBrightness is a fraction of full brightness from 0 to 1, so night theme dims
			// this window to 4%. The change only applies once the attributes are set back on the
			// window.
			lp.screenBrightness = 0.04f;
			getWindow().setAttributes(lp);
		}
		username =prefHelper.getName();
		column_gv = (GridView) findViewById(R.id.gv_column);
		prefHelper = SharedPrefHelper.getInstance(this);
		
		column_gv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				turnToDetail(position);
			}
		});
	}

	protected void turnToDetail(int position)
	{
		Intent intent = new Intent(ColumnActivity.this, ColumnDetailActivity.class);
		// Grid positions match columnList because setGridAdapter gives the adapter this same list.
		// The record travels as a Serializable extra under "columnrecoder", the key the detail
		// screen reads.
		intent.putExtra("columnrecoder", columnList.get(position));
		startActivity(intent);
	}

	@Override
	public void dealLogicAfterInitView()
	{
		// Both a non-empty stored name and the application's login flag are needed to send the
		// real name; otherwise the request goes out as "nUser".
		if (StringUtil.isNotNull(username)&&softApplication.isLogin())
		{
			getModuleList(page,username);
		}
		else
		{
			getModuleList(page,"nUser");
		}
		
	}

	private void getModuleList(int pageNow, String username)
	{
		// With no network the toast is the only result, and the grid keeps whatever onResume
		// loaded from the database.
		if (!NetUtil.isNetDeviceAvailable(this))
		{
			showToast(R.string.network_is_not_available);
		}
		else
		{
			showProgressDialog();
			Request request = RequestMaker.getInstance().getColumnRequest(pageNow, username);
			getNetWorkDate(request, new HttpRequestAsyncTask.OnCompleteListener<ModuleResponse>()
			{

				@Override
				public void onComplete(ModuleResponse result, String resultString)
				{
					dismissProgressDialog();
					if (result != null)// 以下为数据库操作，目的保存已下载专栏数据
					{
						if (result.moduleLists != null)
						{
							// Collects the returned ids as, for example, "3,7,9,", then cuts the
							// trailing comma to give "3,7,9" for deleteModuleRecord. An empty
							// reply list leaves ids empty and skips that call.
							StringBuilder ids = new StringBuilder();
							for (ColumnRecoder moduleRecoder : result.moduleLists)
							{
								dbHelper.updateModule(db, moduleRecoder);
								ids.append(moduleRecoder.id + ",");
							}
							if (ids.length() > 0)
							{
								dbHelper.deleteModuleRecord(db, ids.substring(0, ids.length() - 1));
								Log.e("ids", ids.substring(0, ids.length() - 1));
							}
							// Reads the list back from the database rather than using
							// result.moduleLists, so the grid reflects what is stored after the
							// update and delete.
							columnList = dbHelper.getModuleRecodeList(db, false);
						}
					}
					// Also runs when the reply is null, passing the previously loaded list, so a
					// failed request leaves the grid as it was.
					setGridAdapter(columnList);
				}
			});
		}

	}

	@Override
	public void onClickEvent(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_go_back:
			finish();
			break;

		default:
			break;
		}
	}

	private void setGridAdapter(List<ColumnRecoder> list)
	{
		// A null or empty list returns without touching the grid, so an empty load never blanks
		// cells already shown.
		if (list != null && list.size() > 0)
		{
			gvadapter.setColumnList(list);
			column_gv.setAdapter(gvadapter);
			gvadapter.notifyDataSetChanged();
		}

	}

	@Override
	protected void onResume()
	{
		super.onResume();
		username =prefHelper.getName();
		// Reloads from the database on every resume, so a subscription saved by the detail screen
		// shows when the user comes back.
		columnList = dbHelper.getModuleRecodeList(db, false);
		setGridAdapter(columnList);
	}
}
