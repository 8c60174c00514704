/* Native GIF decoder behind com.lanvatro.views.GifJni: written for issue 10. */
