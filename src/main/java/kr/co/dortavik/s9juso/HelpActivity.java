/*
 * Shows the help screen by inflating the activity_help layout on creation, and it has no other
 * state or logic.
 */
package kr.co.dortavik.s9juso;

import android.os.Bundle;

import base.BaseActivity;
import kr.co.dortavik.ez_juso.R;

/**
 * 도움말 화면.
 */
public class HelpActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
    }
}
