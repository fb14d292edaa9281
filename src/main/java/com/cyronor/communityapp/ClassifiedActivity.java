package com.cyronor.communityapp;

import androidx.appcompat.app.AppCompatActivity;

public class ClassifiedActivity extends AppCompatActivity {
}
