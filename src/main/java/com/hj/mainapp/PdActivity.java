/*
 * Entry activity that adds no behaviour of its own and leaves all startup to PandoraEntry.
 */
package com.hj.mainapp;

import android.os.Bundle;

import io.dcloud.PandoraEntry;

public class PdActivity extends PandoraEntry {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
