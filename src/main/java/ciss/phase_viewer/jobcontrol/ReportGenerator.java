package ciss.phase_viewer.jobcontrol;

/**
 * This interface provides the basic methods required to
 * generate a report (ie on an object).
 *
 */
public interface ReportGenerator {

    /**
     * This method generates a report on
     * the given object in the string.
     *
     * @param gen_name
     * @return the report generated
     */
    public String generateReport(String gen_name);
}
