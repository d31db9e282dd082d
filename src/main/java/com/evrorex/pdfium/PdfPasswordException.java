/*
 * Unchecked exception type with an optional detail message.
 */
package com.evrorex.pdfium;

public class PdfPasswordException extends RuntimeException
{
	public PdfPasswordException()
	{
		super();
	}
	public PdfPasswordException(String message)
	{
		super(message);
	}
}
