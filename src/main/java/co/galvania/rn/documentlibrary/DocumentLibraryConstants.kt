/*
 * Holds the module name and the screen names, route paths, action names and query-parameter keys
 * derived from it, shared by route handling and navigation.
 */
package co.galvania.rn.documentlibrary

object DocumentLibraryConstants {
    const val MODULE_NAME = "module_documentlibrary"
    const val RN_DETAIL_NAME = "${MODULE_NAME}_detail"
    const val OVERVIEW_NAME = "${MODULE_NAME}_overview"
    const val OVERVIEW_ROUTE = "${MODULE_NAME}/overview"
    const val DOCUMENT_ROUTE = "${MODULE_NAME}/document"
    const val ACTION_OPEN_LINK = "open_link"
    const val ACTION_SEARCH_FOR_MODEL = "search_for_model"
    const val SEARCH_MODEL_API_NAME = "spencer_document_library.entity.node"
    /**
     * Folder keys are read from overview route queries and take effect only as a non-blank pair.
     */
    const val FOLDER_ID = "folderId"
    const val FOLDER_NAME = "folderName"
}
