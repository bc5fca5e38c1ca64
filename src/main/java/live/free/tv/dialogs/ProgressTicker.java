/*
 * Simulates page-load progress by reposting itself. It takes random steps of 1 to 3 every 100 ms
 * up to 85. After that it adds one point per second only when the step drawn is 2, and it stops
 * after the bar shows 91.
 */
package live.free.tv.dialogs;

import android.widget.ProgressBar;

import java.util.Random;

final class ProgressTicker implements Runnable {

  private int progress;
  final ProgressBar bar;

  ProgressTicker(ProgressBar bar) {
    this.bar = bar;
    progress = 0;
  }


  @Override
  public final void run() {
    bar.setProgress(progress);
    int step = new Random().nextInt(3) + 1;
    if ((progress + step) <= 85) {
      progress += step;
      bar.postDelayed(this, 100);
    }
    else if (progress <= 90) {
      // Past 85%, creep forward slowly until the page finishes
      if (step % 2 == 0) {
        progress++;
      }

      bar.postDelayed(this, 1000);
    }
  }
}
