package examSchedule.parser;

/**
 * Marks the object whose a_ and e_ methods are the exam schedule's predicates.
 */
public interface ExamSchedulePredicates {
}
