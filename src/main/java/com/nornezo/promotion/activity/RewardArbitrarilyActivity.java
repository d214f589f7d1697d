/*
 * Lets the user pick or type a tip amount and pays it through the Alipay SDK. The amount field is
 * reformatted by customFormat on editor actions, the random button fills it with a suggested
 * value, and the pay button checks it and passes the formatted string to doAliPay. doAliPay stores
 * the price in mPriceValue, builds and signs the order string, and runs PayTask on a new thread.
 * The result comes back as a message to mAlipayHandler, which reports it, returns the stored price
 * on success, and closes the screen in every case.
 */
package com.nornezo.promotion.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.velbeno.alpha.anhui.R;
import com.nornezo.alipay.OrderHelper;
import com.nornezo.alipay.Result;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;

//随意打赏
public class RewardArbitrarilyActivity extends Activity {
	
	
	Button button5;
	Button button6;
	Button button7;
	EditText editText;
	/**
	 * Overwritten by doAliPay before the order is built, and read back by the success branch as
	 * the REWARD extra.
	 */
	String mPriceValue = "0.1";
	
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reward_arbitrarily);
		
		
		 button5 = (Button)findViewById(R.id.button5);
		 button6 = (Button)findViewById(R.id.button6);
		 button7 = (Button)findViewById(R.id.button7);
		 
		 editText = (EditText)findViewById(R.id.editText);

		 // On any editor action the text is parsed and rewritten through customFormat, so 3.14159
		 // becomes 3.14. An empty field reaches parseDouble(""), which throws, so blank or
		 // non-numeric input shakes the field instead.
		 editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				try{
					String tempNum = "";
					if(editText.getText().length()>0) tempNum = editText.getText().toString();
					double tempDouble = Double.parseDouble(tempNum);
					v.setText(customFormat(tempDouble));
				}
				catch(NumberFormatException e)
				{
					
					Animation anim = AnimationUtils.loadAnimation(RewardArbitrarilyActivity.this, R.anim.anim_shake);
					editText.startAnimation(anim);
				}
				// Returning false leaves the action to default handling, so the keyboard still
				// does its usual action after the text is rewritten.
				return false;
			}
		});
		 
		 button5.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				finish();
			}
		});
		 
		 button6.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Math.random() is in [0,1), so the suggestion lies in [0.5, 5.5). For example,
				// 0.7312 gives 4.156, shown as 4.16.
				editText.setText(customFormat(((Math.random()*5)+0.5)));

			}
		});
		 
		 button7.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				
				// Empty input gets a toast and non-numeric input gets the shake. Only a parsable
				// amount reaches doAliPay.
				if(editText.getText().length()>0) {
					
					String tempNum = editText.getText().toString();
					
					try{
							double tempDouble = Double.parseDouble(tempNum);
							doAliPay(customFormat(tempDouble));
							// Disabled once the payment thread starts, so another tap cannot
							// launch a second order. Every handler branch then finishes the
							// screen.
							button7.setEnabled(false);
					}
					catch(NumberFormatException e){
						
						Animation anim = AnimationUtils.loadAnimation(RewardArbitrarilyActivity.this, R.anim.anim_shake);
						editText.startAnimation(anim);
						
					}

				}else{
					
					Toast.makeText(RewardArbitrarilyActivity.this.getBaseContext(), "请输入正确的金额", Toast.LENGTH_SHORT).show();
					
				}

			}
		});

	}
	
	//格式化金额，最多保留两位小数
	public static String customFormat(double value){
		
		  // ###.## prints at most two fraction digits and drops trailing zeros, using
		  // DecimalFormat's default half-even rounding. So 2.0 gives 2, 2.5 gives 2.5, and 0.125
		  // gives 0.12.
		  DecimalFormat myFormatter = new DecimalFormat("###.##");
		  
		  String output = myFormatter.format(value);

		  return output;
	}
	
	private void doAliPay(String price) {

		String orderInfo = null;

		try {
			
			mPriceValue = price;
			
			// The same formatted price string is the order amount, paired with a fresh trade
			// number from OrderHelper.
			orderInfo = OrderHelper.getOrderInfo("打赏", "打赏", price, OrderHelper.getOutTradeNo());

			// 对订单做签名，仅需对sign 做URL编码
			String sign = URLEncoder.encode(OrderHelper.sign(orderInfo), "UTF-8");

			// 完整的符合支付宝参数规范的订单信息
			final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + OrderHelper.getSignType();
			
			orderInfo = payInfo;

		} catch (UnsupportedEncodingException e) {

			orderInfo = null;

		}

		// Copied into a final local so the anonymous Runnable can capture it.
		final String payInfoForPost = orderInfo;

				// PayTask.pay returns only when the payment ends, so it runs on its own thread. It
				// hands the result string back as a message with what = 1.
				Runnable payRunnable = new Runnable() {

					@Override
					public void run() {
						// 构造PayTask 对象
						PayTask alipay = new PayTask(RewardArbitrarilyActivity.this);
						// 调用支付接口
						String result = alipay.pay(payInfoForPost);
						
						
						Message msg = new Message();
						msg.what = 1;
						msg.obj = result;
						mAlipayHandler.sendMessage(msg);
					}
				};

				Thread payThread = new Thread(payRunnable);
				payThread.start();
	}
	
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, which is
	 * the main thread, so handleMessage can touch views and finish.
	 */
	Handler mAlipayHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			// The raw result string is wrapped before the switch so case 1 can read its
			// resultStatus.
			Result resultObj = new Result((String) msg.obj);
			switch (msg.what) {
			case 1:
			{
				
				// resultStatus 为“9000”代表支付成功，“6001”时直接关闭
				if ("9000".equals(resultObj.getResultStatus())) {
					
					Toast.makeText(RewardArbitrarilyActivity.this.getBaseContext(), "打赏成功", Toast.LENGTH_SHORT).show();
					
					Intent intent =  getIntent();
					
					intent.putExtra("REWARD", mPriceValue);
					
					// Result code 100 is returned with the launching intent, now carrying the
					// saved price under REWARD.
					RewardArbitrarilyActivity.this.setResult(100, intent);
					
					finish();
					
				}else{
					
					// Status 6001 closes silently. Any other non-success status shows a failure
					// toast before closing.
					if(("6001").equals(resultObj.getResultStatus())){
						
						
						finish();
						
					}else{
						
						Toast.makeText(RewardArbitrarilyActivity.this.getBaseContext(), "支付失败请稍后再试", Toast.LENGTH_SHORT).show();
						
						finish();
					}
				}
				
				break; 
				
			}
			case 2:
			{
				Toast.makeText(RewardArbitrarilyActivity.this.getBaseContext(), resultObj.toString(), Toast.LENGTH_SHORT).show();
				
				finish();
				
				break; 
			}
			default:
			{
				Toast.makeText(RewardArbitrarilyActivity.this.getBaseContext(), resultObj.toString(), Toast.LENGTH_SHORT).show();
				
				finish();
				
				break; 
			}

			}
		}
	};
	
	

}
