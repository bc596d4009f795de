/* Stand-in for Android-PickerView's CustomListener (com.bigkoo.pickerview), not served by Maven Central: called once with the picker's inflated custom layout. */
package com.bigkoo.pickerview.listener;

public interface CustomListener {
    void customLayout(android.view.View v);
}
