/*
 * Lets the user tip a fixed amount through Alipay and shows a list of earlier tips fetched from
 * the server. The amount comes from the PRICEVALUE extra and defaults to 0.1. Tapping the pay
 * button signs an order, runs the Alipay PayTask on a worker thread, and hands the result to
 * mAlipayHandler on the main thread. That handler returns result code 100 with the amount on
 * success. The other button returns 101 without paying. DataTask loads the tip list in the
 * background and fills the adapter when done.
 */
package com.nornezo.promotion.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.velbeno.alpha.anhui.R;
import com.nornezo.alipay.OrderHelper;
import com.nornezo.alipay.Result;
import com.nornezo.platform.WasuColumn;
import com.nornezo.platform.bean.Column;
import com.nornezo.platform.httpconnect.WasuWebUtils;
import com.nornezo.promotion.adapter.RewardItemAdapter;
import com.nornezo.promotion.bean.RewardItemBean;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RewardActivity extends Activity {
	ListView mLvData;
	Button button,button3,button4;
	RewardItemAdapter mAdapter;
	private WasuColumn mWasuColumn;
	/**
	 * Default list address, replaced in onCreate when a column named 打赏结果列表 has a URL.
	 */
	private String mReward_list_url = "http://m.host.example/dsps?profile=clientH5_cj";
	String mPriceValue = "0.1";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reward);
		if(getIntent().hasExtra("PRICEVALUE")){
			String value = getIntent().getStringExtra("PRICEVALUE");
			// A null or empty PRICEVALUE is ignored, so the 0.1 default is kept.
			if(value != null && value.length() > 0) {
				mPriceValue = value;
			}
		}
		mLvData = (ListView) findViewById(R.id.listView);
		button = (Button) findViewById(R.id.button);
		button3 = (Button) findViewById(R.id.button3);
		button4 = (Button) findViewById(R.id.button4);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RewardActivity.this.finish();
			}
		});
		button3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 调用支付宝支付
				doAliPay(mPriceValue);
				// 只能打赏一次
				button3.setEnabled(false);
			}
		});
		// 按钮显示打赏金额
		button3.setText("打赏\n"+"￥"+mPriceValue);
		button4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = RewardActivity.this.getIntent();
				// Result code 101 with the original intent marks a return without payment; success
				// uses 100.
				RewardActivity.this.setResult(101, intent);
				RewardActivity.this.finish();
			}
		});
		mWasuColumn = new WasuColumn(getBaseContext(), null);
		// 获取打赏列表的地址
		Column homeColumn = mWasuColumn.getColumnByName("打赏结果列表");
		if(homeColumn != null && homeColumn.getColumn_url() != null){
			mReward_list_url = homeColumn.getColumn_url();
		}
		mAdapter = new RewardItemAdapter(getBaseContext());
		mLvData.setAdapter(mAdapter);
		// The list address must be final before this point, because DataTask reads
		// mReward_list_url in the background.
		DataTask task = new DataTask();
		task.execute();
	}
	
	//支付宝信息
	private void doAliPay(String price) {
		String orderInfo = null;
		try {
			// The order string is built first and the signature is computed over that unsigned
			// text, so the fields must not change between signing and appending.
			String unsignedInfo = OrderHelper.getOrderInfo("打赏", "打赏", price, OrderHelper.getOutTradeNo());
			// The signature is URL-encoded as UTF-8 before being put in quotes inside the order
			// string.
			String sign = URLEncoder.encode(OrderHelper.sign(unsignedInfo), "UTF-8");
			orderInfo = unsignedInfo + "&sign=\"" + sign + "\"&" + OrderHelper.getSignType();
		} catch (UnsupportedEncodingException e1) {
		}
		final String payInfo = orderInfo;
		// PayTask.pay blocks until the Alipay flow returns, so it runs on a separate thread and
		// only the message crosses back.
		Thread payThread = new Thread(){
			public void run(){
				PayTask alipay = new PayTask(RewardActivity.this);
				String result = alipay.pay(payInfo);
				Message msg = new Message();
				msg.what = 1;
				msg.obj = result;
				mAlipayHandler.sendMessage(msg);
			}
		};
		payThread.start();
	}
	
	/**
	 * Created during activity construction on the main thread, so handleMessage runs on the UI
	 * thread and can show toasts and finish the activity.
	 */
	Handler mAlipayHandler = new Handler() {
		public void handleMessage(Message msg) {
			Result result = new Result((String) msg.obj);
			switch (msg.what) {
			case 1: {
				// 9000 is treated as success: the amount is put in the REWARD extra and result
				// code 100 is returned to the caller.
				if ("9000".equals(result.getResultStatus())) {
					// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
					Toast.makeText(getBaseContext(), "打赏成功", Toast.LENGTH_SHORT)
							.show();
					Intent intent = RewardActivity.this.getIntent();
					// 打赏成功
					intent.putExtra("REWARD", mPriceValue);
					RewardActivity.this.setResult(100, intent);
					RewardActivity.this.finish();
				} else if ("6001".equals(result.getResultStatus())) {
					RewardActivity.this.finish();
				} else {
					Toast.makeText(getBaseContext(), "支付失败请稍后再试",
							Toast.LENGTH_SHORT).show();
					RewardActivity.this.finish();
				}
				break;
			}
			// The pay thread only sends what = 1, so this branch and the default branch are
			// reached only by messages from other senders.
			case 2: {
				Toast.makeText(getBaseContext(), result.toString(),
						Toast.LENGTH_SHORT).show();
				RewardActivity.this.finish();
				break;
			}
			default:
				Toast.makeText(getBaseContext(), result.toString(),
						Toast.LENGTH_SHORT).show();
				RewardActivity.this.finish();
				break;
			}
		};
	};
	
	/**
	 * Gson fills payList from a JSON field of the same name; the value is one string that
	 * onPostExecute splits itself.
	 */
	class RewardListBean {
		String payList;

		public String getPayList() {
			return payList;
		}

		public void setPayList(String payList) {
			this.payList = payList;
		}
	}
	
	class DataTask extends AsyncTask<String, Integer, RewardListBean>{
		@Override
		protected RewardListBean doInBackground(String... params) {
			RewardListBean result = null;
			try {
				// A network failure is logged and leaves result null, which onPostExecute treats
				// as no data.
				String listStr = WasuWebUtils.doGet(mReward_list_url, null);    
				if(listStr != null && listStr.length() > 0){
					Gson gson = new Gson();
					result = gson.fromJson(listStr, RewardListBean.class);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return result;
		}
		@Override
		protected void onPostExecute(RewardListBean result) {
			if(result != null && result.getPayList() != null){
				String listStr = result.getPayList();
				// Entries are separated by ";" and each holds two parts split by "/", so "a/1;b/2"
				// gives two items ("a", "1") and ("b", "2"); entries without "/" are skipped, and
				// any parts after the second are ignored.
				String[] list = listStr.split(";");
				for(String str:list){
					if( str!= null && str.contains("/") ){
						String[] valuses = str.split("/");
						RewardItemBean item = new RewardItemBean(valuses[0],valuses[1]);
						mAdapter.add(item);
					}
				}
			}
		}
	}
}
