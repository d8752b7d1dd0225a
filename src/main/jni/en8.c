/* en8: the script runtime behind com.jalriro.en8.Runtime (written in its own issue) */
