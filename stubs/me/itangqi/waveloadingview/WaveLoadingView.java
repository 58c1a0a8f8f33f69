// Stand-in for the WaveLoadingView library, which no registry serves: a fill whose height follows
// the progress value (0 to 100), its top drawn as a still wave once started, with the centre title
// over it. Nothing moves by itself: a running animation would keep the host's clock advancing.
package me.itangqi.waveloadingview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class WaveLoadingView extends View {
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progressValue;
    private String centerTitle = "";
    private boolean started;

    public WaveLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fill.setColor(Color.rgb(0xD8, 0x1B, 0x60));
        text.setColor(Color.BLACK);
        text.setTextAlign(Paint.Align.CENTER);
        text.setTextSize(48);
    }

    public void setProgressValue(int progressValue) {
        this.progressValue = progressValue;
        invalidate();
    }

    public int getProgressValue() {
        return progressValue;
    }

    public void setCenterTitle(String centerTitle) {
        this.centerTitle = centerTitle;
        invalidate();
    }

    public String getCenterTitle() {
        return centerTitle;
    }

    /** The wave's period; unused, as the stand-in's wave stands still. */
    public void setAnimDuration(long animDuration) {
    }

    public void startAnimation() {
        started = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        float top = h - h * progressValue / 100f;
        float crest = started && progressValue > 0 && progressValue < 100 ? h / 30f : 0;
        Path path = new Path();
        path.moveTo(0, top);
        path.quadTo(w / 4f, top - crest, w / 2f, top);
        path.quadTo(3 * w / 4f, top + crest, w, top);
        path.lineTo(w, h);
        path.lineTo(0, h);
        path.close();
        canvas.drawPath(path, fill);
        canvas.drawText(centerTitle, w / 2f, h / 2f - (text.ascent() + text.descent()) / 2, text);
    }
}
