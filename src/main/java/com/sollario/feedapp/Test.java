/*
 * An activity that declares nothing beyond what AppCompatActivity provides.
 */
package com.sollario.feedapp;

import androidx.appcompat.app.AppCompatActivity;

public class Test extends AppCompatActivity {
}
