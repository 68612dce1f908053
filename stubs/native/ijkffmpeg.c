/*
 * Stand-in for the ijkffmpeg native library, which can't be had here: VideoThumb loads it before
 * the thumbnailer, and the thumbnailer stand-in (thumbnailer.c) hands on to Debian's ffmpeg
 * instead, so this library is empty.
 */
