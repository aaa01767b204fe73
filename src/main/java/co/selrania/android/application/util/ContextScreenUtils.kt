package co.selrania.android.application.util

/**
 * Marks a view that works with screen measures of its own context (see [ScreenUtils]).
 */
interface ContextScreenUtils
