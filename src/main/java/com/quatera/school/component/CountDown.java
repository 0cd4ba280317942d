/*
 * Displays a ribbon badge with the time left until a fixed deadline in epoch milliseconds, and
 * makes it pulse in scale forever. init builds the shadowed background and the label and number
 * actors. It then defines a Runnable that splits the remaining time into days, hours and minutes
 * from the system clock and lays the text row out again, centred on the component. The Runnable
 * runs once right away and then every 60 seconds through a repeating action. The three TextObjects
 * built here are kept in autoDisposables and released when the component is disposed.
 */
package com.quatera.school.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.ShadowUtils;

import java.util.concurrent.TimeUnit;

public class CountDown extends AbstractComponent {

    private final RootStage rootStage;
    /**
     * Absolute deadline, compared with System.currentTimeMillis() on every update.
     */
    private final long limit;
    /**
     * Factor applied to the pulse targets. It is read only when init builds the pulse action, so
     * changing it after init does not affect that action.
     */
    public float baseScale = 1f;
    /**
     * Released in dispose, after super.dispose.
     */
    protected Array<Disposable> autoDisposables = new Array<>();

    public CountDown(RootStage rootStage, long limit) {
        this.rootStage = rootStage;
        this.limit = limit;
    }

    @Override
    public void init() {
        TextureAtlas textureAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        TextureAtlas.AtlasRegion atlasRegion = textureAtlas.findRegion("common_window_ribon");
        AtlasImage bg = new AtlasImage(atlasRegion) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.3f, 2f, -3f);
                super.draw(batch, parentAlpha);
            }
        };
        addActor(bg);
        bg.setScale(0.5f);
        // The component takes the background's scaled size, which is half the region size, so the
        // text layout below is centred on that box.
        setSize(bg.getWidth() * bg.getScaleX(), bg.getHeight() * bg.getScaleY());
        PositionUtil.setCenter(bg, 0, 0);
        // A centred origin makes the pulse at the end grow around the middle instead of the
        // bottom-left corner.
        this.setOrigin(Align.center);

        TextObject toRemaining = new TextObject(rootStage, 128, 32);
        autoDisposables.add(toRemaining);
        addActor(toRemaining);
        toRemaining.setFont(1);
        toRemaining.setColor(Color.WHITE);
        // The first element of setText's result is used as the rendered width. The "remaining"
        // label never changes, so its width is measured once here and reused by every layout pass.
        int remainingWidth = toRemaining.setText(LocalizeHolder.INSTANCE.getText("w_remaining"), 25, 0, -1)[0];

        TextObject toDay = new TextObject(rootStage, 64, 32);
        autoDisposables.add(toDay);
        addActor(toDay);
        toDay.setFont(1);
        toDay.setColor(Color.WHITE);
        // The day label's width is fixed as well. toHr is not measured here because its text
        // switches between the hour and minute units.
        int dW = toDay.setText(LocalizeHolder.INSTANCE.getText("w_day"), 25, 0, -1)[0];

        TextObject toHr = new TextObject(rootStage, 64, 32);
        autoDisposables.add(toHr);
        addActor(toHr);
        toHr.setFont(1);
        toHr.setColor(Color.WHITE);

        Color textColor = Color.WHITE;
        BitmapTextObject toDCount = new BitmapTextObject(rootStage, 128, 32);
        addActor(toDCount);
        toDCount.setColor(textColor);
        BitmapTextObject toHrCount = new BitmapTextObject(rootStage, 128, 32);
        addActor(toHrCount);
        toHrCount.setColor(textColor);


        Runnable updateCount = new Runnable() {
            @Override
            public void run() {
                // Example: remain = 90,000,000 ms (25 h) gives day = 1, leaves 3,600,000 ms, then
                // hr = 1 and min = 0. Once the deadline has passed, remain is negative, the
                // truncating conversions give zero or negative parts, and the minute branch below
                // is taken.
                long nowTime = System.currentTimeMillis();
                long remain = limit - nowTime;

                long day = TimeUnit.MILLISECONDS.toDays(remain);
                remain -= TimeUnit.DAYS.toMillis(day);

                long hr = TimeUnit.MILLISECONDS.toHours(remain);
                remain -= TimeUnit.HOURS.toMillis(hr);

                long min = TimeUnit.MILLISECONDS.toMinutes(remain);

                Logger.debug(String.format("countdown %d days %d hours %d mins", day, hr, min));

                int maxIntWidth;
                // A day count above zero shows both days and hours. Otherwise only the largest
                // non-zero unit, hours or minutes, is shown.
                if (day > 0) {
                    // 日数と時間表示
                    toDCount.setVisible(true);
                    toDay.setVisible(true);

                    String dStr = Long.toString(day);
                    int dCountWidth = toDCount.setText(dStr, 25, 0, -1)[0];
                    int hrCountWidth = toHrCount.setText(Long.toString(hr), 25, 0, -1)[0];
                    int hrWidth = toHr.setText(LocalizeHolder.INSTANCE.getText("w_hr"), 25, 0, -1)[0];

                    // Each actor is centred at the row's left edge (-total/2), plus the widths of
                    // the actors before it, plus half its own width, so the row is centred on x =
                    // 0 at y = 10. With widths 100, 20, 30, 20, 30 the total is 200: toRemaining
                    // is centred at -50 and toDCount at 10.
                    maxIntWidth = remainingWidth + dCountWidth + dW + hrCountWidth + hrWidth;
                    PositionUtil.setCenter(toRemaining, -maxIntWidth / 2f + remainingWidth / 2f, 10);
                    PositionUtil.setCenter(toDCount, -maxIntWidth / 2f + remainingWidth + dCountWidth / 2f, 10);
                    PositionUtil.setCenter(toDay, -maxIntWidth / 2f + remainingWidth + dCountWidth + dW / 2f, 10);
                    PositionUtil.setCenter(toHrCount, -maxIntWidth / 2f + remainingWidth + dCountWidth + dW + hrCountWidth / 2f, 10);
                    PositionUtil.setCenter(toHr, -maxIntWidth / 2f + remainingWidth + dCountWidth + dW + hrCountWidth + hrWidth / 2f, 10);
                } else {
                    // 時間あるいは分表示
                    toDCount.setVisible(false);
                    toDay.setVisible(false);

                    int intWidth;
                    int unitWidth;
                    if (hr > 0) {
                        // 時間表示
                        intWidth = toHrCount.setText(Long.toString(hr), 25, 0, -1)[0];
                        // In this mode the unit is drawn at size 18 against 25 for the number,
                        // while the day mode draws every part at 25.
                        unitWidth = toHr.setText(LocalizeHolder.INSTANCE.getText("w_hr"), 18, 0, -1)[0];
                    } else {
                        // 分表示
                        intWidth = toHrCount.setText(Long.toString(min), 25, 0, -1)[0];
                        unitWidth = toHr.setText(LocalizeHolder.INSTANCE.getText("w_min"), 18, 0, -1)[0];
                    }

                    // This is the same centring scheme as the day branch, but for three actors;
                    // the hidden day actors keep their last positions.
                    maxIntWidth = remainingWidth + intWidth + unitWidth;
                    PositionUtil.setCenter(toRemaining, -maxIntWidth / 2f + remainingWidth / 2f, 10);
                    PositionUtil.setCenter(toHrCount, -maxIntWidth / 2f + remainingWidth + intWidth / 2f, 10);
                    PositionUtil.setCenter(toHr, -maxIntWidth / 2f + remainingWidth + intWidth + unitWidth / 2f, 10);
                }
            }
        };

        // The delay comes before the run, so the first scheduled update happens 60 seconds in;
        // that is why the Runnable is also called directly below. The display is only ever as
        // fresh as the last minute.
        addAction(Actions.forever(Actions.delay(60f, Actions.run(updateCount))));

        // 初回処理
        updateCount.run();

        // Pulses to 1.1 times the current scale over 0.5 s and back over 0.5 s. getScaleX is read
        // once here, so the scale at init time is the base.
        addAction(Actions.forever(Actions.sequence(
                Actions.scaleTo(baseScale * getScaleX() * 1.1f, baseScale * getScaleX() * 1.1f, 0.5f, Interpolation.pow2),
                Actions.scaleTo(baseScale * getScaleX(), baseScale * getScaleX(), 0.5f, Interpolation.pow2)
        )));
    }

    @Override
    public void dispose() {
        // Only the TextObjects are released here; the BitmapTextObjects were never added to
        // autoDisposables.
        super.dispose();
        for (Disposable disposable : autoDisposables) {
            disposable.dispose();
        }
    }
}
