/*
 * Draws scrolling, karaoke-style lyrics, driven by a KwTimer that ticks every 50 ms while the view
 * is running. Each tick steps fadeAlpha. refreshLyric then compares the lyrics manager's search
 * status, and the line and percent located from the current play progress, with cached values, and
 * invalidates only when something moved. onDraw reads the status and lyric source from the same
 * shared manager, picks the highlighted line and eases the scroll offset toward one line height.
 * It draws lines that shrink with distance from the highlight and splits the highlighted line at
 * the sung percent. setRunning, pause and resume start and stop the timer, and detaching from the
 * window releases it.
 */
package com.melnodex.child.story.lyric;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.base.utils.KwTimer;
import com.melnodex.child.story.R;
import com.melnodex.child.story.ScreenConfig;
import com.melnodex.child.story.lyric.LyricsDefine.LyricsSearchStatus;
import com.melnodex.child.story.media.MediaPlayerHelper;
import com.melnodex.child.story.ui.controller.MainPlayCtrl;
import com.melnodex.child.story.util.DensityUtil;

import java.util.List;

/**
 * Description:自定义歌词绘制类
 */
public class DrawLyricView extends View implements KwTimer.Listener {

	/**
	 * Called from onDraw on most draw passes, not only when visibility changes, so implementations
	 * should tolerate repeated calls.
	 */
	public interface LyricsListener {
		void onLyricsShown();

		void onLyricsHidden();
	}

	static final String TAG = "DrawLyricView";
	private Paint textPaint;
	private Paint hintPaint;
	/**
	 * Recomputed in each onDraw as the vertical centre plus 1.25 line heights; once scrolling
	 * settles, the current line's baseline sits one line above it.
	 */
	int lineBaseY;
	/**
	 * Last line index that refreshLyric recorded; it starts at 0.
	 */
	private int lastPosition;
	private int lineHeight;
	/**
	 * Pixels the list has slid up toward the current line. At 0 the list sits where it was when
	 * the previous line settled; each draw adds SCROLL_STEP until the value reaches or passes
	 * lineHeight, and the next draw clamps it back to lineHeight.
	 */
	private int scrollOffset;
	private int normalColor;
	private int highlightColor;
	private String placeholderText;
	final int SCROLL_STEP = 4;// 滚动动画步长
	/**
	 * Line index the scroll animation targets; -1 until a line has been located.
	 */
	private int currentIndex = -1;

	private boolean scrollLocked = false;

	public boolean isScrollLocked() {
		return scrollLocked;
	}

	final int TIMER_INTERVAL = 50;
	KwTimer timer;
	int pendingIndex = -1;
	private boolean lyricsVisible;
	private LyricsListener listener;
	final int STATE_IDLE = 0;
	final int STATE_PLAYING = 1;
	final int STATE_PAUSED = 2;

	private boolean running = false;
	/**
	 * Shared singleton; the search status and the lyric source are read from it on every draw and
	 * tick.
	 */
	LyricsManager lyricsManager = LyricsMgrImpl.getInstance();
	/**
	 * Cached status, so refreshLyric can detect a change; onDraw reads the manager directly
	 * instead.
	 */
	LyricsDefine.LyricsSearchStatus searchStatus = LyricsDefine.LyricsSearchStatus.INITIALIZATION;
	/**
	 * Only compared with -1; while it is -1, a line change restarts the slide from 0.
	 */
	private float scrollAnchor = -1;

	/**
	 * When false, the highlighted line is split at the sung percent; when true, it is drawn wholly
	 * in the highlight colour.
	 */
	boolean solidHighlight = false;// 逐段高亮

	/**
	 * Reused output object that LyricsSource.locate fills with the line index and percent.
	 */
	LyricsDefine.LyricsPosition playPosition = new LyricsDefine.LyricsPosition();
	private Rect lineRect = new Rect();
	private int maxTextSize;
	private int minTextSize;
	Rect clipRect = new Rect();
	boolean fullLyricMode = false;
	/**
	 * Percent used for the last split draw; refreshLyric compares against it to keep a partial
	 * highlight moving.
	 */
	int lastPercent = 0;
	/**
	 * Text opacity factor, stepped by 0.2 per tick: upward while playing, downward while paused or
	 * when the search failed.
	 */
	float fadeAlpha = 1f;

	public DrawLyricView(Context context) {
		super(context);
		initAttributes(context, null);
	}

	public DrawLyricView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(context, attrs);
	}

	/**
	 * Sets defaults, lets the DrawLyricView styleable attributes override them, then initialises
	 * the manager, starts the timer and builds the paints. Min and max text sizes are read as
	 * plain integers in sp, not as dimensions.
	 */
	private void initAttributes(Context context, AttributeSet attrs) {
		normalColor = Color.parseColor("#717882");
		highlightColor = Color.parseColor("#00d3de");
		lineHeight = DensityUtil.dip2px( 25);
		minTextSize = DensityUtil.sp2px( 15);
		maxTextSize = DensityUtil.sp2px( 15);
		placeholderText = ScreenConfig.getString(R.string.sologan);
		TypedArray attrsArray = context.obtainStyledAttributes(attrs,
				R.styleable.DrawLyricView);
		normalColor = attrsArray.getColor(R.styleable.DrawLyricView_lyricNormalColor, normalColor);
		highlightColor = attrsArray.getColor(R.styleable.DrawLyricView_lyricHighlightColor, highlightColor);
		lineHeight = attrsArray.getDimensionPixelSize(R.styleable.DrawLyricView_lyricLineHeight, lineHeight);
		if (attrsArray.hasValue(R.styleable.DrawLyricView_lyricHint)) {
			placeholderText = attrsArray.getString(R.styleable.DrawLyricView_lyricHint);
		}
		if (attrsArray.hasValue(R.styleable.DrawLyricView_lyricMinTextSize)) {
			minTextSize = DensityUtil.sp2px(attrsArray.getInteger(R.styleable.DrawLyricView_lyricMinTextSize, 15));
		}
		if (attrsArray.hasValue(R.styleable.DrawLyricView_lyricMaxTextSize)) {
			maxTextSize = DensityUtil.sp2px(attrsArray.getInteger(R.styleable.DrawLyricView_lyricMaxTextSize, 15));
		}
		// The TypedArray goes back to the pool here, so no attribute may be read after this line.
		attrsArray.recycle();

		lyricsManager.init();
		timer = new KwTimer(this);
		timer.start(TIMER_INTERVAL);
		// Starting at a full line height makes the first draw show lines already settled rather
		// than sliding in.
		scrollOffset = lineHeight;
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(normalColor);
		textPaint.setStrokeWidth(1);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(DensityUtil.spToPx(getContext(), 15));

		hintPaint = new Paint();
		hintPaint.setAntiAlias(true);
		hintPaint.setColor(Color.WHITE);
		hintPaint.setStrokeWidth(1);
		hintPaint.setTextAlign(Paint.Align.LEFT);
		hintPaint.setTextSize(DensityUtil.spToPx(getContext(), 10));
		// Seeds the cache, so refreshLyric's first tick sees no change unless the manager's status
		// moves.
		searchStatus = this.lyricsManager.getSearchStatus();
	}

	private int getPlayPosition() {
		return MainPlayCtrl.getInstance().getPlayProgress();
	}

	private void applyFadeAlpha(float alpha) {
	}

	// 淡入淡出
	private void updateFadeAlpha() {
		// During a search, once the fade has dropped below 0.6 it holds until the search ends.
		if (searchStatus == LyricsSearchStatus.SEARCHING && fadeAlpha < 0.6f)
			return;
		boolean isPlaying = MainPlayCtrl.getInstance().isPlaying();
		if (searchStatus == LyricsDefine.LyricsSearchStatus.FAIL || !isPlaying) {
			if (fadeAlpha >= 0.6f) {
				fadeAlpha -= 0.2;
				// Only the value passed on is clamped at 0.6; fadeAlpha itself keeps the lower
				// number, and onDraw uses that number for text alpha.
				if (fadeAlpha < 0.6f) {
					this.applyFadeAlpha(0.6f);
				} else {
					this.applyFadeAlpha(fadeAlpha);
				}
			}
		} else {
			if (fadeAlpha < 1.0f) {
				fadeAlpha += 0.2;
			}
			this.applyFadeAlpha(fadeAlpha);
		}
	}

	@Override
	public void onTimer() {
		updateFadeAlpha();
		refreshLyric();
	}

	public boolean isLyricsVisible() {
		return lyricsVisible;
	}

	/**
	 * Stops the ticks but keeps the timer object so that resume can restart it.
	 */
	void pause() {
		running = false;

		timer.stop();
	}

	public void releaseTimer() {
		if (timer != null)
			timer.stop();
		timer = null;
	}

	/**
	 * Re-locates the current line and pins the offset to a full line, so the view jumps straight
	 * to that line instead of sliding from a stale index.
	 */
	void resume() {
		running = true;

		timer.start(TIMER_INTERVAL);

		LyricsSource source = lyricsManager.getLyrics();
		if (source != null) {
			if (source.locate(getPlayPosition(), playPosition)) {
				currentIndex = playPosition.index;
				scrollOffset = lineHeight;
			}
		}

		invalidate();
	}

	/**
	 * Shows or hides the parent, which must be a View. Each start also launches a new lyric search
	 * for MediaPlayerHelper's current item.
	 */
	public void setRunning(boolean start) {
		if (start) {
			((View)this.getParent()).setVisibility(View.VISIBLE);
			running = true;
			// 音乐歌词搜索
			lyricsManager.searchLyrics(MediaPlayerHelper.getCurrent());
			// timer is null after releaseTimer, so starting it is skipped once the view has been
			// detached.
			if (timer != null)
				timer.start(TIMER_INTERVAL);
		} else {
			((View)this.getParent()).setVisibility(View.INVISIBLE);
			running = false;
			if (timer != null)
				timer.stop();
		}
	}

	public void toggle() {
		setRunning(!running);
	}

	public void setActive(boolean active) {
		setRunning(active);
	}

	public boolean hasLyric() {
		return lyricsManager.getLyrics() != null;
	}

	/**
	 * 用于Activity销毁时释放资源
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		releaseTimer();
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = super.getWidth();
		int h = super.getHeight();
		int y = 0;
		int x = 0;
		int centerY = (h + y) / 2 + 0;

		// Example: height 300 and lineHeight 75 give centerY 150 and lineBaseY 150 + 375/4 = 243.
		lineBaseY = centerY + (5 * lineHeight / 4);
		canvas.drawText("" + getPlayPosition(), x + 0, y + 0, textPaint);

		// Computed once and reapplied after every colour change, because Paint.setColor also
		// overwrites the alpha.
		int alpha = (int) (fadeAlpha * 255);
		textPaint.setAlpha(alpha);
		LyricsDefine.LyricsSearchStatus status = lyricsManager.getSearchStatus();
		// While searching, only the status text is drawn, one line above lineBaseY, and no
		// listener is called.
		if (status == LyricsSearchStatus.SEARCHING) {
			canvas.drawText("正在搜索歌词...", x + w / 2, lineBaseY - lineHeight, textPaint);
			lyricsVisible = true;
			return;
		}
		// With no lyrics, the placeholder is drawn and the listener is told the lyrics are hidden
		// on every such draw.
		if (status == LyricsSearchStatus.INITIALIZATION
				|| status == LyricsSearchStatus.FAIL || status == LyricsSearchStatus.CANCEL) {
			canvas.drawText(placeholderText, x + w / 2, lineBaseY - lineHeight,
					textPaint);
			lyricsVisible = false;
			if (listener != null) {
				listener.onLyricsHidden();
			}
			return;
		}
		// Reported as shown before the source is checked, so it also fires when getLyrics returns
		// null.
		if (listener != null) {
			listener.onLyricsShown();
		}
		lyricsVisible = true;

		int idx = -1;
		LyricsSource source = lyricsManager.getLyrics();
		if (source == null) {
			return;
		}
		List<String> lines = source.getLines();

		int highlightIndex;
		if (scrollLocked) {
			highlightIndex = 0;
		} else {
			source.locate(getPlayPosition(), playPosition);
			highlightIndex = playPosition.index;
			// 切换了歌词 重新滚动
			if (highlightIndex != currentIndex) {
				currentIndex = highlightIndex;
				// A new line restarts the slide from 0.
				if (scrollAnchor == -1)
					scrollOffset = 0;
			}
			// With no current line (-1), the offset stays at a full line, so no slide runs.
			if (highlightIndex == -1) {
				scrollOffset = lineHeight;
			}

			if (scrollAnchor != -1)
				scrollAnchor = -1;
			if (scrollOffset < lineHeight) {
				scrollOffset += SCROLL_STEP;
			} else {
				scrollOffset = lineHeight;
			}
			int top = -currentIndex * lineHeight - scrollOffset + lineBaseY;
			lineRect.set(0, top, w, top + lineHeight);
		}

		idx = -1;

		// lineRect moves down one line for every index, drawn or skipped, so position stays in
		// step with idx.
		for (String line : lines) {
			idx++;
			if (lineRect.bottom < 0) {
				lineRect.offset(0, lineHeight);
				continue;
			}
			if (lineRect.top > h) { // 绘制超过屏幕外
				break;
			}
			if (idx == highlightIndex) {
				textPaint.setColor(highlightColor);
			} else {
				textPaint.setColor(normalColor);
			}
			textPaint.setAlpha(alpha);

			// span is half the number of lines that fit, plus one. Lines farther than span from
			// the highlight are skipped, and text size falls linearly from max to min with
			// distance. Example: h 300 and lineHeight 75 give span 3; a line two away has rate
			// 0.67, so with max 45 px and min 30 px it gets 35 px.
			int span = h / lineHeight / 2 + 1;
			float distanceRate = (Math.abs(highlightIndex - idx) + 0f) / span;
			if (distanceRate > 1) {
				lineRect.offset(0, lineHeight);
				continue;
			}

			int textSize = (int) (maxTextSize - (maxTextSize - minTextSize)
					* distanceRate);
			textPaint.setTextSize(textSize);

			if (idx == highlightIndex) {
				if (solidHighlight) {
					canvas.drawText(line, (lineRect.left + lineRect.right) / 2,
							lineRect.top, textPaint);
				} else {
					// Recorded so that refreshLyric can tell when the sung percent moves.
					lastPercent = playPosition.percent;
					canvas.save();
					// The split point lies percent of the text width in from the centred text's
					// left edge. Example: text width 200 in a 600 px row at 40 percent puts the
					// left edge at 200 and the split at 280.
					textPaint.getTextBounds(line, 0, line.length(), clipRect);
					int width = clipRect.width();
					int drawX = playPosition.percent * width / 100
							+ (lineRect.right + lineRect.left - width) / 2;
					// First pass draws in the highlight colour, clipped left of the split. The
					// clip reaches a full line above and below the baseline so that ascenders and
					// descenders are covered.
					clipRect.set(lineRect.left, lineRect.top - lineHeight,
							drawX, lineRect.top + lineHeight);
					canvas.clipRect(clipRect);
					canvas.drawText(line, (lineRect.left + lineRect.right) / 2,
							lineRect.top, textPaint);
					canvas.restore();

					// Second pass draws the same text in the normal colour, clipped right of the
					// split.
					textPaint.setColor(normalColor);
					textPaint.setAlpha(alpha);
					canvas.save();
					clipRect.set(drawX, lineRect.top - lineHeight,
							lineRect.right, lineRect.top + lineHeight);
					canvas.clipRect(clipRect);
					canvas.drawText(line, (lineRect.left + lineRect.right) / 2,
							lineRect.top, textPaint);
					canvas.restore();
				}
			} else {
				canvas.drawText(line, (lineRect.left + lineRect.right) / 2,
						lineRect.top, textPaint);
			}
			lineRect.offset(0, lineHeight);
		}
	}

	/**
	 * Full mode lets the layout wrap its content; otherwise the height is fixed at three line
	 * heights. Layout params must already exist.
	 */
	public void setFullLyric(boolean full) {
		fullLyricMode = full;
		ViewGroup.LayoutParams params = this.getLayoutParams();
		if (full) {
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		} else {
			params.height = lineHeight * 3;
		}
		this.setLayoutParams(params);
		invalidate();
	}

	public void setListener(LyricsListener listener) {
		this.listener = listener;
	}

	/**
	 * 刷新歌词
	 */
	public void refreshLyric() {
		if (!running)
			return;
		if (scrollLocked)
			return;
		// A status change always updates the cache and redraws.
		if (searchStatus != lyricsManager.getSearchStatus()) {
			searchStatus = lyricsManager.getSearchStatus();
			invalidate();
		} else {
			if (searchStatus == LyricsSearchStatus.SUCCESS) {
				// lastPosition is only updated in the branch below, so from its initial 0 every
				// tick redraws here.
				if (lastPosition == 0) {
					this.invalidate();
				} else {
					LyricsSource source = lyricsManager.getLyrics();
					if (source == null)
						return;
					if (!source.locate(getPlayPosition(), playPosition))
						return;
					// Redraws when the line changed, when a slide is still in progress, or, in
					// split-highlight mode, when the sung percent moved.
					if (playPosition.index != lastPosition) {
						lastPosition = playPosition.index;
						invalidate();
					} else if (scrollOffset != lineHeight) {
						invalidate();
					} else if (!solidHighlight
							&& playPosition.percent != lastPercent) {
						lastPosition = playPosition.index;
						invalidate();
					}
				}

			}
		}
	}

}
