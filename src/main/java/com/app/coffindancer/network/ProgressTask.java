/*
 * Base for background work that reports progress of type P and returns R.
 */
package com.app.coffindancer.network;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;

public abstract class ProgressTask<P, R> {
    public abstract R runTask(@NotNull Function1<? super P, Unit> progressToken);
}
