/*
 * Declares an empty-bodied `_scoped` overload that is keyed by FileUploadRepositoryImpl; calling
 * it does nothing.
 */
package org.koin.plugin.hints

import com.dratanex.care.repo.file.FileUploadRepositoryImpl
import kotlin.c_2

@c_2
public fun componentscan_com_dratanex_care_repo_di_RepositoryModule_scoped(contributed: FileUploadRepositoryImpl) {}
