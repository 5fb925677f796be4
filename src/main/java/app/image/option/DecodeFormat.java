package app.image.option;

/**
 * The format the resource prefers to use to decode the resource.
 */
public enum DecodeFormat
{
    /** Prefer the ARGB_8888 format. */
    PREFER_ARGB_8888,

    /** Prefer the RGB_565 format. */
    PREFER_RGB_565
}
