package com.sysato.videoeditor.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.sysato.videoeditor.po.POThemeSingle;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Reads the themes that AssetsService unpacked. A theme is a folder holding theme.json
 * ({"name", "music": its mp3, relative to the folder, or "", "musicTitle", "speed", "overlay": a
 * PNG in the folder or "", "mv"}) and icon.png. A theme's music is one of the music list's tracks.
 */
public class ThemeHelper {

    private static final String DESCRIPTOR = "theme.json";
    private static final String ICON = "icon.png";
    private static final String AUTHOR_LOGO = "author.png";

    /** The themes shipped in the asset folder, in the order the array gives; never null. */
    public static ArrayList<POThemeSingle> parseTheme(Context context, File themeCacheDir, String assetFolder,
            int orderArrayRes) {
        ArrayList<POThemeSingle> themes = new ArrayList<POThemeSingle>();
        for (String name : context.getResources().getStringArray(orderArrayRes)) {
            try {
                if (context.getAssets().list(assetFolder + "/" + name).length == 0) {
                    continue;
                }
            } catch (IOException e) {
                continue;
            }
            POThemeSingle theme = loadThemeJson(themeCacheDir, new File(themeCacheDir, name));
            if (theme != null) {
                themes.add(theme);
            }
        }
        return themes;
    }

    /** The theme in the folder, or null when its descriptor can't be read. */
    public static POThemeSingle loadThemeJson(File themeCacheDir, File themeDir) {
        try {
            JSONObject json = new JSONObject(FileUtils.readFileToString(new File(themeDir, DESCRIPTOR), "UTF-8"));
            POThemeSingle theme = new POThemeSingle();
            theme.themeName = json.optString("name", themeDir.getName());
            theme.themeFolder = themeDir.getAbsolutePath();
            theme.themeIcon = new File(themeDir, ICON).getAbsolutePath();
            String music = json.optString("music", "");
            theme.musicName = new File(music).getName().replace(".mp3", "");
            theme.musicPath = music.length() > 0 ? new File(themeDir, music).getAbsolutePath() : "";
            theme.musicTitle = json.optString("musicTitle", theme.musicName);
            theme.speed = (float) json.optDouble("speed", 1);
            String overlay = json.optString("overlay", "");
            theme.overlayPath = overlay.length() > 0 ? new File(themeDir, overlay).getAbsolutePath() : null;
            theme.mv = json.optBoolean("mv", true);
            return theme;
        } catch (IOException e) {
            return null;
        } catch (JSONException e) {
            return null;
        }
    }

    /** Draws the end card with the author's text into the theme cache; its path, or "" on failure. */
    public static String updateVideoAuthorLogo(File themeCacheDir, String text, boolean force) {
        File logo = new File(themeCacheDir, AUTHOR_LOGO);
        Bitmap bitmap = Bitmap.createBitmap(480, 120, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.argb(160, 0, 0, 0));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(36);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, 240, 60 - (paint.descent() + paint.ascent()) / 2, paint);
        themeCacheDir.mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(logo);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
            return logo.getAbsolutePath();
        } catch (IOException e) {
            return "";
        }
    }
}
