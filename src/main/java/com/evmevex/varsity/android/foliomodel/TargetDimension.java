package com.evmevex.varsity.android.foliomodel;

/**
 * The screen size, in pixels, that a rendition of a folio or article was made for. It is stored
 * serialized (the {@code article.targetDimensions} column), so its fields must not change.
 */
public class TargetDimension extends Dimension
{
    private static final long serialVersionUID = 1L;

    public TargetDimension(int width, int height)
    {
        super(width, height);
    }

    /**
     * Reads the "WIDTHxHEIGHT" form the manifests and the library list use, e.g. "1024x768"
     * (either case of x, spaces around the numbers allowed).
     *
     * @throws IllegalArgumentException if the text is not of that form
     */
    public static TargetDimension fromString(String text)
    {
        // E.g. " 1024 X 768 " gives 1024 and 768. "1024x768x2" has three parts and is rejected.
        // "x768" passes the count but fails parseInt on the empty part.
        String[] parts = text.trim().split("\\s*[xX]\\s*");
        if (parts.length != 2)
        {
            throw new IllegalArgumentException("Invalid target dimensions: " + text);
        }
        // parseInt throws NumberFormatException, an IllegalArgumentException, for a bad number.
        return new TargetDimension(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
    }
}
