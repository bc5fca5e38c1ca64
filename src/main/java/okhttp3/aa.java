package okhttp3;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import javax.annotation.Nullable;

import okhttp3.internal.c_2;

public abstract class aa
{
	/** Returns a new request body that transmits {@code content}. */
	public static aa a(@Nullable u contentType, String content)
	{
		// With no content type the body is encoded as UTF-8. If the type names no charset, UTF-8
		// is used and appended to it, so "text/plain" becomes "text/plain; charset=utf-8" and the
		// header matches the bytes.
		Charset charset = StandardCharsets.UTF_8;

		if (contentType != null)
		{
			charset = contentType.a((Charset)null);

			if (charset == null)
			{
				charset = StandardCharsets.UTF_8;
				contentType = u.b(contentType + "; charset=utf-8");
			}
		}

		byte[] bytes = content.getBytes(charset);

		return a(contentType, bytes, bytes.length);
	}

	/** Returns a new request body that transmits {@code content}. */
	public static aa a(@Nullable final u contentType, final b.f content)
	{
		// The declared length is the size of content, and every write sends the whole of it.
		return new aa()
		{
			@Nullable
			public u a()
			{
				return contentType;
			}

			public long b()
			{
				return content.h();
			}

			public void a(b.d sink)
			{
				sink.b(content);
			}
		};
	}

	/**
	 * The body has no content type and sends the whole array.
	 */
	public static aa a(byte[] content)
	{
		return a((u)null, content, content.length);
	}

	private static aa a(@Nullable u contentType, byte[] content, int byteCount)
	{
		// A null array is rejected here, before its length is read.
		if (content == null) throw new NullPointerException("content == null");

		c_2.a(content.length, byteCount);

		return new aa$2(contentType, byteCount, content);
	}

	/** Returns a new request body that transmits the content of {@code file}. */
	public static aa a(@Nullable final u contentType, final File file)
	{
		if (file == null) throw new NullPointerException("file == null");
		return new aa()
		{
			@Nullable
			public u a()
			{
				return contentType;
			}

			// The length is read from the file each time it is requested, so it reflects the file
			// at that moment.
			public long b()
			{
				return file.length();
			}

			public void a(b.d sink)
			{
				try (b.t source = ((b.l)null).a(file))
				{
					sink.a(source);
				}
				catch (Throwable e)
				{
					// The source is closed even when writing fails, and the failure is rethrown
					// unwrapped, even if checked.
					throw rethrow$(e);
				}
			}

			/** Rethrows a checked exception without declaring it. */
			private <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T
			{
				throw (T) thrown;
			}
		};
	}

	/**
	 * Returns the Content-Type header for this body, or null if this body doesn't declare a {@link
	 * u}.
	 */
	@Nullable
	public abstract u a();

	/**
	 * Returns the number of bytes that will be written to {@code sink} in a call to {@link #a}, or
	 * -1 if that count is unknown.
	 */
	public long b()
	{
		// -1 means the length is unknown. Subclasses override this when they know the size.
		return -1L;
	}

	/** Writes the content of this request to {@code sink}. */
	public abstract void a(b.d sink);
}
