/*
 * Intent extra keys used by the create builders and by the activity's argument readers.
 */
package co.galvania.android.emergencies

const val KEY_EMERGENCY = "EMERGENCY_OBJECT"
const val KEY_EMERGENCY_ID = "EMERGENCY_ID_OBJECT"
