/*
 * Keeps an intent command's data URI in step with a variable's value.
 */
package com.belnevio.engine.lk_command;

import android.net.Uri;
import android.text.TextUtils;

import ralneRia.provider.VariableChangeListener;

class IntentDataSetter implements VariableChangeListener {
        final  IntentCommand target;
        IntentDataSetter(IntentCommand command){
            target = command;
        }
        @Override
        public void onVariableChange(String name, String value)
        {
            // Null or empty values clear the data instead of parsing an empty URI.
            if( TextUtils.isEmpty(value))
                target.intent.setData(null);
            else
                target.intent.setData(Uri.parse(value));
        }
    }
