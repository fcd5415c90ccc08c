/*
 * Abstract base that stores the context; query stays abstract.
 */
package com.oplus.dataprovider.base

import android.content.Context

abstract class BaseDataProvider(val context: Context) : IDataProvider
