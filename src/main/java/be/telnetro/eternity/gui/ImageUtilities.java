package be.telnetro.eternity.gui;

import java.awt.Component;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

/**
 * Loads the tile images that BoardViewComponent draws.
 */
public class ImageUtilities {

    /**
     * Reads the image file at path; a relative path resolves against the working directory, as
     * the problem files do. c is the component the image is loaded for.
     */
    public static BufferedImage getBufferedImage(String path, Component c) {
        try {
            return ImageIO.read(new File(path));
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read image " + path, e);
        }
    }
}
