/*
 * Shows the player chosen by AppState.playerType and lets the user switch it through a two-option
 * dialog. playerType 0 picks the first player and any other value is shown as the second, and the
 * dialog only ever writes 0 or 1. initViews sets the label from the current value and opens the
 * dialog when the row is tapped. The two options' selected state works as a radio choice. Only the
 * OK button writes the new value and label; the other button closes the dialog with no change.
 */
package com.velbeno.alpha.ningxia.ui.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velbeno.alpha.ningxia.R;
import com.velbeno.alpha.ningxia.navigation.PanelManager;
import com.velbeno.alpha.ningxia.sys.AppState;
import com.velbeno.alpha.ningxia.ui.components.TopView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * Developer settings page for choosing which player AppState.playerType selects.
 */
public class DevelopmentActivity extends RootActivity {

    @ViewInject(R.id.topView)
    TopView topView;
    @ViewInject(R.id.rlplayer)
    RelativeLayout playerLayout;
    @ViewInject(R.id.tv_player)
    TextView playerText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_development);
        ViewUtils.inject(this);
        initViews();
    }

    @Override
    protected boolean interceptKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public int getId() {
        return 22;
    }

    private void initViews() {
        topView.setCenterText("开发者设置");

        topView.setLeftClickListener(new TopView.LeftClickListener() {
            @Override
            public void onClick(View v) {
                PanelManager.getInstance().closePage(null);
            }
        });

        if(AppState.playerType==0){
            playerText.setText("IJK播放器");
        }else{
            playerText.setText("海川播放器");
        }
        playerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPlayerDialog();
            }
        });
    }

    private void showPlayerDialog() {
        // The layout is inflated with no parent and reused for this dialog, with its two option
        // texts overwritten below.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_booking, null);
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(view)
                .create();
        dialog.show();

        final TextView text1 = (TextView) view.findViewById(R.id.tv_text1);
        final TextView text2 = (TextView) view.findViewById(R.id.tv_text2);
        text1.setText("IJK");
        text2.setText("海川");
        TextView btnOk = (TextView) view.findViewById(R.id.btn_ok);
        TextView btnExit = (TextView) view.findViewById(R.id.btn_exit);
        // The option for the current value starts selected, so one of the two is always selected
        // before OK can be pressed.
        if(AppState.playerType==0){
            text1.setSelected(true);
            text2.setSelected(false);
        }else{
            text1.setSelected(false);
            text2.setSelected(true);
        }
        // Each tap selects one option and clears the other, so exactly one stays selected.
        text1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                text1.setSelected(true);
                text2.setSelected(false);
            }
        });
        text2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                text1.setSelected(false);
                text2.setSelected(true);
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK reads only the first option's state: selected means 0, anything else means 1.
                if(text1.isSelected()){
                    AppState.playerType=0;
                    playerText.setText("IJK播放器");
                }else{
                    AppState.playerType=1;
                    playerText.setText("海川播放器");
                }
                dialog.dismiss();
            }
        });
        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }
}
