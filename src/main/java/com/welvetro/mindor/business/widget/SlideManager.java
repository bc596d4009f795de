/*
 * Keeps a list of open SlideLayout rows so that other rows can be closed when one is in use. Rows
 * report open and close through onChange.
 */
package com.welvetro.mindor.business.widget;

import java.util.ArrayList;
import java.util.List;

public class SlideManager {
    private final List<SlideLayout> slides = new ArrayList<>();

    public void onChange(SlideLayout slide, boolean open) {
        if (open)
            slides.add(slide);
        else
            slides.remove(slide);
    }

    public boolean closeAll(SlideLayout self) {
        if (slides.size() <= 0)
            return false;
        boolean some = false;
        for (int i = 0; i < slides.size(); i++) {
            SlideLayout it = slides.get(i);
            // The caller's own row is skipped, so it stays open and stays in the list.
            if (it == null || it == self)
                continue;
            it.close();
            slides.remove(it);
            // Removing an item shifts later items left, so the index steps back to check the same
            // slot again.
            i--;
            some = true;
        }
        return some;
    }
}
