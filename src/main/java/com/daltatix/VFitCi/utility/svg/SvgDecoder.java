/*
 * The first step of the app's Glide SVG loading: it turns the raw stream into a parsed SVG, which
 * SvgDrawableTranscoder later renders. The width and height arguments are not used, since a vector
 * document needs no sizing when it is decoded.
 */
package com.daltatix.VFitCi.utility.svg;

import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.SimpleResource;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Glide decoder that parses an SVG document from a stream. A document that does not parse fails
 * the load with an IOException.
 */
public class SvgDecoder implements ResourceDecoder<InputStream, SVG> {

    @Override
    public Resource<SVG> decode(InputStream source, int width, int height) throws IOException {
        try {
            return new SimpleResource<>(SVG.getFromInputStream(source));
        } catch (SVGParseException e) {
            throw new IOException("Cannot load SVG from stream", e);
        }
    }

    @Override
    public String getId() {
        // Glide uses this id in its cache keys, so changing it makes earlier cached decodes
        // unusable.
        return "SvgDecoder.com.daltatix.VFitCi.utility.svg";
    }
}
