package com.zalribex;

import android.os.Bundle;

public class Activity_wisdom_spell extends ActivityBase {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        textViewheader.setText("拼写练习");
    }
}
