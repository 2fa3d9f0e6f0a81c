/*
 * Lists the package names of the input methods that InputMethodManager reports, one entry per
 * input method, so a package that supplies several appears several times.
 */
package com.talletia.storagecleanup.notusedapp;

import android.content.Context;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.talletia.storagecleanup.MainApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class InputMethodUtils {
    public static List<String> getInputMethodList() {
        InputMethodManager inputMethodManager = (InputMethodManager) MainApp.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        List<InputMethodInfo> inputMethodInfoList = inputMethodManager.getInputMethodList();
        // The empty case returns the immutable Collections.emptyList(), unlike the ArrayList
        // returned otherwise, so callers must not add to the result.
        if (inputMethodInfoList == null || inputMethodInfoList.isEmpty()) {
            return Collections.emptyList();
        }
        List<String> list = new ArrayList<>(inputMethodInfoList.size());
        for (InputMethodInfo inputMethodInfo : inputMethodInfoList) {
            list.add(inputMethodInfo.getPackageName());
        }
        return list;
    }
}
