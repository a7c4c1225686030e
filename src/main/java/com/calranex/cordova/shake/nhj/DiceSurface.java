package com.calranex.cordova.shake.nhj;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * The surface the dice are drawn on. action() rolls them: step by step each die with energy left
 * moves by its direction, turning back where it would leave the ellipse of Range or run into
 * another die; when none has energy left, their faces are drawn and the handler is told.
 */
public class DiceSurface extends SurfaceView implements SurfaceHolder.Callback {
	private static final int STEP_MILLIS = 30;

	private final Range range = Range.getMe();
	private Handler handler;
	private Dice[] dices;

	public DiceSurface(Context context) {
		super(context);
		getHolder().addCallback(this);
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void initDices(Dice[] dices) {
		this.dices = dices;
		drawDices(false);
	}

	public void action() {
		int soundId = getResources().getIdentifier("nhj_yao", "raw", getContext().getPackageName());
		MediaPlayer player = MediaPlayer.create(getContext(), soundId);
		if (player != null) {
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			player.start();
		}
		final Dice[] rolling = dices;
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean moving = true;
				while (moving) {
					moving = false;
					for (Dice dice : rolling) {
						if (dice.getEnergy() > 0) {
							moving = true;
							move(dice, rolling);
							dice.decEnergy();
						}
					}
					drawDices(moving);
					try {
						Thread.sleep(STEP_MILLIS);
					} catch (InterruptedException e) {
						return;
					}
				}
				handler.sendEmptyMessage(0);
			}
		}).start();
	}

	private void move(Dice dice, Dice[] all) {
		dice.addX(dice.getDirX());
		dice.addY(dice.getDirY());
		boolean blocked = !range.isInRange(dice);
		for (Dice other : all) {
			blocked |= other != dice && dice.isOverlap(other);
		}
		if (blocked) {
			dice.addX(-dice.getDirX());
			dice.addY(-dice.getDirY());
			dice.setDirX(-dice.getDirX());
			dice.setDirY(-dice.getDirY());
		}
	}

	/**
	 * Draws each die at its place, with a rolling frame or its face; skips when there is no surface
	 * to draw on yet.
	 */
	private synchronized void drawDices(boolean rolling) {
		Canvas canvas = dices == null ? null : getHolder().lockCanvas();
		if (canvas == null) {
			return;
		}
		try {
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			for (Dice dice : dices) {
				int resId = rolling ? dice.getRandomImg(getContext()) : dice.getImg(getContext());
				Drawable drawable = getResources().getDrawable(resId);
				drawable.setBounds(dice.getX(), dice.getY(), dice.getX() + dice.getW(), dice.getY() + dice.getH());
				drawable.draw(canvas);
			}
		} finally {
			getHolder().unlockCanvasAndPost(canvas);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		drawDices(false);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		drawDices(false);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
