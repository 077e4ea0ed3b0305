package app.cardvalidation

/** What CardValidationLambda reports to: the holder of the host's view model. */
interface CardValidationCallback
