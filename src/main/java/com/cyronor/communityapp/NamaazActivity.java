package com.cyronor.communityapp;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONObject;

public class NamaazActivity extends AppCompatActivity {
    public JSONObject data;
}
