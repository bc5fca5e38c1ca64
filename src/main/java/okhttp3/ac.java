package okhttp3;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import javax.annotation.Nullable;

import okhttp3.internal.c_2;

/**
 * An HTTP response body.
 *
 * <p>Use {@link #c} for the raw source of this body and {@link #d} to read it as a string.
 */
public abstract class ac implements Closeable
{
	@Nullable
	public Reader b_4;

	public ac()
	{
	}

	/** Returns the Content-Type of this body. */
	@Nullable
	public abstract u a();

	/** Returns the byte count of the response body. */
	public abstract long b();

	/** Returns the source of this body. */
	public abstract b.e c();

	/**
	 * Returns the response as a string, decoded with the charset chosen from the source and
	 * {@link #e}.
	 *
	 * <p>This method loads the entire response body into memory and closes the source.
	 */
	public final String d()
	{
		// The source is closed even if decoding fails, and any failure is rethrown without
		// wrapping.
		try (b.e source = this.c())
		{
			Charset charset = c_2.a(source, this.e());
			return source.a(charset);
		}
		catch (Throwable e)
		{
			throw rethrow$(e);
		}
	}

	/**
	 * Returns the character set used by text in this response value, or UTF-8 if it is unknown. This
	 * returns the {@code charset} parameter of the {@code Content-Type} header, or UTF-8 if no such
	 * parameter exists.
	 */
	public final Charset e()
	{
		u contentType = this.a();
		return contentType != null ? contentType.a(StandardCharsets.UTF_8) : StandardCharsets.UTF_8;
	}

	/** Closes the source of this body. */
	public void close()
	{
		c_2.a(this.c());
	}

	/** Returns a new response body that transmits {@code content}. */
	public static ac a(@Nullable final u contentType, final long length, final b.e content)
	{
		// A null source fails when the body is created rather than on the first read.
		if (content == null) throw new NullPointerException("source == null");

		return new ac()
		{
			@Nullable
			public u a()
			{
				return contentType;
			}

			public long b()
			{
				return length;
			}

			public b.e c()
			{
				return content;
			}
		};
	}

	/** Returns a new response body that transmits {@code content}. */
	public static ac a(byte[] content)
	{
		// The length reported is exactly the array's length, and the body has no content type.
		b.c buffer = (new b.c()).b(content);
		return a((u)null, (long)content.length, buffer);
	}

	/** Rethrows a checked exception without declaring it. */
	private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T
	{
		throw (T) thrown;
	}

	/**
	 * A Reader that picks its charset on the first read, so creating one does no reading.
	 */
	public static final class a_2 extends Reader
	{
		private final b.e a;
		private final Charset b;
		private boolean c;
		@Nullable
		private Reader d;

		public a_2(b.e source, Charset charset)
		{
			this.a = source;
			this.b = charset;
		}

		public int read(char[] cbuf, int off, int len) throws IOException
		{
			// Reading after close() throws instead of reaching the closed source.
			if (this.c)
				throw new IOException("Stream closed");
			else
			{
				Reader delegate = this.d;

				if (delegate == null)
				{
					Charset charset = c_2.a(this.a, this.b);
					delegate = this.d = new InputStreamReader(this.a.e(), charset);
				}

				return delegate.read(cbuf, off, len);
			}
		}

		public void close() throws IOException
		{
			// Closes the decoding reader if one was created, otherwise the source itself. Either
			// way, later reads throw.
			this.c = true;
			Reader delegate = this.d;

			if (delegate != null)
				delegate.close();
			else
				this.a.close();
		}
	}
}
