/*
 * Empty marker interface that the data classes here implement as a shared type.
 */
package com.dratanex.care.domain.model

interface BaseBean
