package com.cyronor.communityapp;

import androidx.appcompat.app.AppCompatActivity;

public class TasbeehActivity extends AppCompatActivity {
    public int id, count;
}
