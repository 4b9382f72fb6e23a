/*
 * A launch entry activity that takes all its behavior from QXIndexActivity.
 */
package com.dalreno.castscreen.ui.activity;

import com.draveto.module.smartapp.app.QXIndexActivity;

public class IndexActivity extends QXIndexActivity {
}
