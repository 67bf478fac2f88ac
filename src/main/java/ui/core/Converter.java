package ui.core;

/** Turns one value into another; the scene files use it for tag parsers and property setters. */
public interface Converter<F, T> {
    T convert(F from);
}
