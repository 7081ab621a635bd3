// Runs action once condition() is true, checking every interval_ms.
function ConditionTimer(condition, action, interval_ms) {
    if (condition()) {
        action();
    } else {
        setTimeout(function() { ConditionTimer(condition, action, interval_ms); }, interval_ms);
    }
}
