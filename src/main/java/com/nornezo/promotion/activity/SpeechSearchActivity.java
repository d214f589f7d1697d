/*
 * Voice and text search screen that returns a search word to its caller as result code 101 with a
 * "searchword" extra. Holding the record button runs the iFlytek recognizer, and its partial
 * results are appended to the text field; the last result returns the whole field. Typing and
 * pressing send, or tapping one of six hot-word labels, returns the same way. The labels are first
 * filled from a "&"-joined list cached in SharedPreferences. LoadDataTask then fetches the keyword
 * column in the background, refreshes the labels and rewrites that cache.
 */
package com.nornezo.promotion.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velbeno.alpha.anhui.R;
import com.velbeno.alpha.ningxia.speech.SpeechResultParser;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.nornezo.platform.WasuColumn;
import com.nornezo.platform.bean.Column;
import com.nornezo.platform.bean.parse.KeyWordBean;
import com.nornezo.platform.bean.parse.ShowBean;
import com.nornezo.platform.util.AsyncTaskUtil;
import com.nornezo.platform.util.WasuLog;

import java.util.List;

public class SpeechSearchActivity extends Activity {
    private ImageView back;
    private ImageView record;
    private EditText mResultText;
    private SharedPreferences mSharedPreferences;
    private SpeechRecognizer mIat;
    private Toast mToast;
    private TextView txt_title;
    private TextView hotword1;
    private TextView hotword2;
    private TextView hotword3;
    private TextView hotword4;
    private TextView hotword5;
    private TextView hotword6;
    
    protected WasuColumn mWasuColumn;
    
    private LoadDataTask mLoadTask;
    
    /**
     * Written by LoadDataTask on its background thread. It holds the column looked up by name, or
     * null if the lookup failed.
     */
    Column keyword_col;
    
    /**
     * Return code of the last startListening call. Non-zero means dictation did not start.
     */
    int ret = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window features once content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Created before LoadDataTask starts, since doInBackground reads it.
        mWasuColumn = new WasuColumn(this, null);        
        setContentView(R.layout.speech_search_layout);
        // The recognizer exists before initControlEvent wires the touch handler that calls it.
        mIat = SpeechRecognizer.createRecognizer(this, null);
        initControl();
        initControlEvent();
        mLoadTask = new LoadDataTask();
        // Started after the views are bound, because onPostExecute writes to the hotword labels.
        AsyncTaskUtil.startTask(mLoadTask, null);
    }
    private void initControlEvent() {
        // 按下开始听写，抬起停止听写
        record.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Returning true for every event keeps this view as the touch target, so the
                // ACTION_UP that stops listening is delivered after ACTION_DOWN.
                if(event.getAction()==MotionEvent.ACTION_MOVE)
                {
                	WasuLog.d("ting", "ACTION_MOVE ");
                }
                else if(event.getAction()==MotionEvent.ACTION_UP)
                {
                	WasuLog.d("ting", "ACTION_up ");
                	((ImageView)v).setImageResource(R.drawable.speech_up);
                	mIat.stopListening();
                    showTip("停止听写");
                }
                else if(event.getAction()==MotionEvent.ACTION_DOWN)
                {
                	((ImageView)v).setImageResource(R.drawable.speech_down);
                	WasuLog.d("ting", "ACTION_down ");
                    // Parameters are reapplied before each start, so every press listens with the
                    // same settings.
                    setParam();
                    ret = mIat.startListening(recognizerListener);
                    if (ret != 0)
                    {
                        showTip("听写失败,错误码：" + ret);
                    } 
                }
                return true;
            }
        });
        
        mResultText.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                boolean handled = false;
                // IME actions usually come with a null event, hence the null check before testing
                // for the Enter key.
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                {
                	Intent intent = new Intent();
                    intent.putExtra("searchword", mResultText.getText().toString());
                    setResult(101, intent);
                    finish();
                    handled = true;
                }
                return handled;
            }
        });
        back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();

			}
		});
        txt_title.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();

			}
		});
       // The cache is split on "&", e.g. "news&sports" fills the first two labels. An empty cache
       // splits into one empty string, so hotword1 is cleared and the other labels keep their
       // layout text.
       TextView[] hotwords = {hotword1,hotword2,hotword3,hotword4,hotword5,hotword6};
   	   SharedPreferences sp =getSharedPreferences("hotkeyword", 0);
   	   String hotkeyword = sp.getString("hotkeywords", "");
   	   String[] hotkeywords = hotkeyword.split("&");
        for(int i=0;i<hotwords.length;i++)
        {
        	TextView txt = hotwords[i];
        	if(hotkeyword!=null && i<hotkeywords.length){
        		Log.e("ting", hotkeywords[i]);
        		txt.setText(hotkeywords[i]);
        	}
        	txt.setOnClickListener(new View.OnClickListener() {

    			@Override
    			public void onClick(View arg0) {
    				TextView txtTextView = (TextView)arg0;
    				// A tap on a label whose text is "加载中" does nothing and keeps the screen open.
    				// Any other label text is returned as the search word.
    				if(!txtTextView.getText().toString().equals("加载中"))
    				{
    				   Intent intent = new Intent();
    				   intent.putExtra("searchword",txtTextView.getText().toString());
                       setResult(101, intent);
                       finish();
    				}
    			}
    		});
        }
        
    }
    private void initControl() {
        back = (ImageView) findViewById(R.id.img_back);
        record = (ImageView) findViewById(R.id.img_searchspeech);
        mResultText = (EditText) findViewById(R.id.txt_searchspeech);
        // One Toast is reused by showTip, so each new tip replaces the text on screen rather than
        // queuing another toast.
        mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        txt_title = (TextView) findViewById(R.id.txt_title);
        hotword1 = (TextView) findViewById(R.id.hotword1);
        hotword2 = (TextView) findViewById(R.id.hotword2);
        hotword3 = (TextView) findViewById(R.id.hotword3);
        hotword4 = (TextView) findViewById(R.id.hotword4);
        hotword5 = (TextView) findViewById(R.id.hotword5);
        hotword6 = (TextView) findViewById(R.id.hotword6);       
    }
    private void showTip(final String message)
    {
        // Posted to the UI thread so showTip can be called from any thread, including recognizer
        // callbacks.
        runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                mToast.setText(message);
                mToast.show();      
            }
        });
    };
    
    private RecognizerListener recognizerListener = new RecognizerListener() {
        
        @Override
        public void onBeginOfSpeech() {
            SpeechSearchActivity.this.showTip("开始说话");
        }
        
        @Override
        public void onError(SpeechError error) {
            SpeechSearchActivity.this.showTip(error.getPlainDescription(true));
        }
        
        @Override
        public void onEndOfSpeech() {
            SpeechSearchActivity.this.showTip("结束说话");
        }
        
        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle bundle) {
        }
        
        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            // Each partial result is parsed to plain words and appended after whatever the field
            // already holds, including typed text. The cursor is moved to the end.
            String text = SpeechResultParser.parseWords(results.getResultString());
            mResultText.append(text);
            mResultText.setSelection(mResultText.length());
            // Only the final result closes the screen, returning the whole accumulated field.
            if(isLast)
            {
            	Intent intent = new Intent();
                intent.putExtra("searchword", mResultText.getText().toString());
                setResult(101, intent);
                finish();
            }
        }
        
        @Override
        public void onVolumeChanged(int volume, byte[] bytes) {
            // Fires repeatedly while the user speaks. Each call replaces the shared toast's text
            // with the current volume.
            SpeechSearchActivity.this.showTip("当前正在说话，音量大小："+volume);
        }
    };
    public void setParam(){
        mIat.setParameter("domain", "iat");
        mIat.setParameter("language", "zh_cn");
        mIat.setParameter("accent", "mandarin");
        mIat.setParameter("appid", "YOUR_IFLYTEK_APP_ID");   
    }
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Any running session is cancelled before the recognizer is destroyed. Nothing in this
        // activity uses mIat after this point.
        mIat.cancel();
        mIat.destroy();
    }
    
    @Override
    protected void onResume() {
        // Runs on every resume, not just the first, before the activity becomes active.
        SpeechUtility.getUtility().checkServiceInstalled();
        super.onResume();
    }
    /**
     * Looks up the keyword column and its keywords off the UI thread, then applies them to the
     * labels in onPostExecute.
     */
    private class LoadDataTask extends AsyncTask<Void, Void, Void> {
    	private ShowBean mDataBean;
    	public ShowBean getShowBean(){
    		return mDataBean;
    	}
    	
    	public void setShowBean(ShowBean showBean) {
			this.mDataBean = showBean;
		}
    	
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
        	// Both results are cleared first, so a run that fails leaves mDataBean null and
        	// onPostExecute changes nothing.
        	keyword_col = null;
    		mDataBean = null;
            new Message();
            // Every exception is swallowed. mDataBean is assigned only when getKeyWords returns,
            // so any failure leaves it null.
            try {
            	if(keyword_col == null) {
            		keyword_col = mWasuColumn.getColumnByName("搜索关键词");
            	}
            	if(keyword_col != null){
            		mDataBean = mWasuColumn.getKeyWords(keyword_col);
            	}           	
            } catch (IllegalArgumentException e) {
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);  
            if(mDataBean != null){
            	TextView[] hotwords = {hotword1,hotword2,hotword3,hotword4,hotword5,hotword6};
            	List<KeyWordBean> keyWordBeans = mDataBean.getKeywords();
            	if(keyWordBeans != null)
            	{
            		String hotkeywords = "";
            		// Exactly six labels are handled. With four keywords a, b, c and d, labels one
            		// to four show them, five and six are hidden, and the cache becomes "a&b&c&d".
            		// Keywords past the sixth are ignored.
            		for(int i = 0;i<6;i++)
            		{
            			if(i<keyWordBeans.size())
            			{
            				KeyWordBean key = keyWordBeans.get(i);
            				if(i==0)
            		            hotkeywords = hotkeywords + key.getKeyword(); 
            				else
            					hotkeywords = hotkeywords +"&"+ key.getKeyword(); 
            				hotwords[i].setText(key.getKeyword());
            			}
            			else
            			{
            				hotwords[i].setVisibility(View.GONE);
            			}
            		}
            		// 缓存热词，供下次打开时先行显示
            		SharedPreferences sp =getSharedPreferences("hotkeyword", 0);
            		SharedPreferences.Editor et = sp.edit();
            		et.putString("hotkeywords", hotkeywords);
            		// commit writes synchronously on the UI thread, so the next onCreate reads
            		// this list in initControlEvent.
            		et.commit();
            	}
            	
            }
            
     
        }
    }
}
