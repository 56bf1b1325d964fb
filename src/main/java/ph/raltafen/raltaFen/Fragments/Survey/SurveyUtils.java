/*
 * Declares an empty utility class in the survey package, with no members.
 */
package ph.raltafen.raltaFen.Fragments.Survey;

public class SurveyUtils {}
