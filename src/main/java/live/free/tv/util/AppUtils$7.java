/*
 * Holds a URLSpan and a Context captured at construction; onClick parses the span's URL into a Uri
 * and starts an ACTION_VIEW activity with it through that context.
 */
package live.free.tv.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;

// Opens the wrapped span's URL when clicked
final class AppUtils$7 extends ClickableSpan {
    final URLSpan span;
    final Context context;

    AppUtils$7(URLSpan urlSpan, Context context) {
        super();
        this.span = urlSpan;
        this.context = context;
    }

    @Override
    public final void onClick(View view) {
        // startActivity throws ActivityNotFoundException if no app handles the URI.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(span.getURL()));
        context.startActivity(intent);
    }
}
