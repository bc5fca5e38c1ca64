/*
 * Request body that writes byteCount bytes of a byte array from offset 0, reports byteCount as its
 * length, and returns the content type it was built with.
 */
package okhttp3;

import javax.annotation.Nullable;

final class aa$2 extends aa
{
	final u val$a;
	final int val$b;
	final byte[] val$c;
	final int val$d;

	aa$2(u contentType, int byteCount, byte[] content)
	{
		this.val$a = contentType;
		this.val$b = byteCount;
		this.val$c = content;
		this.val$d = 0;
	}

	@Nullable
	public u a()
	{
		return this.val$a;
	}

	public long b()
	{
		return val$b;
	}

	public void a(b.d sink)
	{
		sink.c(this.val$c, this.val$d, this.val$b);
	}
}
